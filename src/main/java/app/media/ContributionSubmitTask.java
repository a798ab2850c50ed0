/*
 * Saves one contribution off the UI thread: onPreExecute builds a progress dialog, doInBackground
 * does the work, and onPostExecute dismisses the dialog and reports the outcome. The offline flag
 * picks the path in both later steps. When it is false, the attribute values are wrapped in XML
 * and a form body, then either the network path runs or, with no network, a new ContributionItem
 * is stored through DataManager. When it is true, its starting value, the given contribution is
 * stored as pending through AppUtils. A null result means success, which then leads to a themed
 * toast and finish() or to reloading the pending list.
 */
package app.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.activity.ContributionPendingActivity;
import com.seltavik.cg.russia.R;

import app.data.AppUtils;
import app.data.DataManager;
import model.ContributionItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ContributionSubmitTask extends AsyncTask<Void, Void, String> {

    protected Activity activity;
    private ContributionItem contribution;
    private ProgressDialog progressDialog;
    private boolean connected = true;
    private boolean showResult = false;
    private boolean showDialog = true;

    private String pendingText = "";
    private String submitterName;
    private String productLine;
    private String category;
    private String userId;
    private String submitter;
    /**
     * Starts true, so doInBackground takes the pending-save branch and onPostExecute reloads the
     * pending list unless this is changed first.
     */
    private boolean offline = true;
    private ArrayList attributeValues;
    private String email;
    private String requestBody;
    private String datasetCode;
    private String xmlData;

    /**
     * The contribution must be non-null, since its submitter, name, product line and category are
     * read here and copied into fields.
     */
    public ContributionSubmitTask(Activity activity, ContributionItem contribution, String email, boolean showResult, boolean showDialog) {
        this.activity = activity;
        this.submitter = contribution.getSubmitter();
        this.submitterName = contribution.getSubmitterName();
        this.contribution = contribution;
        this.email = email;
        this.productLine = contribution.getProductLine();
        this.category = contribution.getCategory();
        this.showResult = showResult;
        this.showDialog = showDialog;
    }


    private void addFormHeader(String xmlString) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
    }


    @Override
    protected String doInBackground(Void... params) {

        if (!offline) {
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\t" +
                    "<crowdsourcing>");

            // Each value becomes a numbered data entry starting at 1, so ["a", "b"] yields keys
            // attribute1 and attribute2 with values wrapped in CDATA.
            for (int i = 0; i < attributeValues.size(); i++) {
                sb.append("<data>" + "<key>" + "attribute" + (i + 1) + "</key><value><![CDATA[" + (String) attributeValues.get(i) + "]]></value></data>");
            }

            sb.append("</crowdsourcing>");

            xmlData = sb.toString();
            // The form fields are joined with & and the values are appended exactly as they are,
            // including the whole XML string in xmlstring.
            requestBody = "format=xml"
                    + "&platform=android"
                    + "&token=YOUR_API_TOKEN"
                    + "&action=crowdsourcingdata"
                    + "&email=" + email
                    + "&app_id=YOUR_APP_ID"
                    + "&prod_line=" + productLine
                    + "&dataset_code=" + datasetCode
                    + "&app_name=Russia"
                    + "&xmlstring=" + xmlData;

            try {
                if (AppUtils.isNetworkAvailable(activity)) {
                    connected = true;
                    addFormHeader(xmlData);
                } else {
                    connected = false;
                    // The local id is the current time in milliseconds, written as a decimal
                    // string.
                    String contributionId = System.currentTimeMillis() + "";

                    ContributionItem contributionItem = new ContributionItem(userId,
                            submitter,
                            submitterName,
                            xmlData,
                            contributionId,
                            productLine,
                            category);

                    System.out.println("Contribution adding to DB:" + contributionItem.getContributionId());

                    DataManager dataManager = new DataManager(true);
                    dataManager.insertContribution(contributionItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {

                // Integer.parseInt throws NumberFormatException if the contribution id is not
                // numeric, and the catch below turns that into a non-null result.
                addFormHeader(contribution.getXmlString());
                AppUtils.savePendingContribution(activity, contribution.getProductLine(), contribution.getNode(), contribution.getData(), Integer.parseInt(contribution.getId()), contribution.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
        }
        // Returning null tells onPostExecute that the work succeeded.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog always exists here, because AsyncTask runs onPreExecute before doInBackground
        // and creates it there even when it is not shown.
        progressDialog.dismiss();
        // A non-null result holds the exception text, and the method returns without any message.
        if (result != null) {
            return;
        }
        if (showResult) {
            if (!offline) {
                SharedPreferences pref = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                Toast toast = Toast.makeText(activity, activity.getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);

                int backgroundColor;
                int textColor;

                // Dark colours are used if the stored preference is DARKMODE, or if it is not
                // LIGHTMODE and the system is in night mode. For example, with no preference
                // stored the default "SYSTEMDEFAULT" is read, so the system uiMode decides.
                if (pref.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")
                        || (!pref.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")
                        && (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                    backgroundColor = activity.getResources().getColor(R.color.black);
                    textColor = activity.getResources().getColor(R.color.white);
                } else {
                    backgroundColor = activity.getResources().getColor(R.color.white);
                    textColor = activity.getResources().getColor(R.color.black);
                }

                // Toast.getView() can return null on newer Android versions, so the styling is
                // wrapped in a NullPointerException catch and the toast still shows.
                View view = toast.getView();

                try {
                    //To change the Background of Toast
                    view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    //Now Change the Text Color
                    TextView toastTV = (TextView) view.findViewById(android.R.id.message);
                    toastTV.setTextColor(textColor);

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

                toast.show();

                // The toast outlives the finished activity. In the other branch, activity is cast
                // to ContributionPendingActivity, so in that path the task must be started from
                // that screen or a ClassCastException follows.
                activity.finish();
            } else {
                ( (ContributionPendingActivity)activity).loadPendingContributions();
            }
            System.out.println("Contribution Post Execution");
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created every time but shown only when showDialog is set.
        // BadTokenException is ignored if the activity window is already gone, and the message and
        // non-cancelable setting are applied afterwards either way.
        progressDialog = new ProgressDialog(activity);
        try {
            if (showDialog) {
                progressDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {

        }
        progressDialog.setMessage(activity.getString(R.string.processing_data));
        progressDialog.setCancelable(false);
    }
}
