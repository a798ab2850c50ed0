/*
 * Lists contributions still waiting to be sent, each row numbered and given Send and Delete
 * actions. The list is loaded from DataManager when the adapter is built and reloaded after each
 * delete. Sending goes through ContributionSubmitTask with the user email stored in shared
 * preferences.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.russia.R;

import java.util.ArrayList;

import app.data.AppUtils;
import app.data.DataManager;
import app.media.ContributionSubmitTask;
import model.ContributionItem;

public class PendingContributionAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList contributions;
    private LayoutInflater inflater;
    private SharedPreferences prefs;

    public PendingContributionAdapter(Activity activity) {
        this.activity = activity;
        DataManager dbManager = new DataManager(true);
        this.contributions = dbManager.getPendingContributions();

        this.prefs = activity.getSharedPreferences("myPref",
                Context.MODE_PRIVATE);
        try {
            this.inflater = activity.getLayoutInflater();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return this.contributions.size();
    }

    public Object getItem(int position) {
        return this.contributions.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row's listeners
        // always belong to the current item.
        View view = this.inflater.inflate(R.layout.contribution_pending_list_item, null, false);
        TextView displayId = (TextView) view.findViewById(R.id.rowId);
        TextView displayName = (TextView) view.findViewById(R.id.rowname);
        ImageView send = (ImageView) view.findViewById(R.id.rowsend);
        ImageView delete = (ImageView) view.findViewById(R.id.rowdelete);
        final ContributionItem contributionItem = (ContributionItem) this.contributions.get(position);
        // Numbering is one-based, so position 0 shows 1.
        displayId.setText((position + 1) + ".");
        displayName.setText(contributionItem.getName());
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Submission starts only when AppUtils.checkNetworkToast returns true. Sending
                // does not refresh this list.
                if (AppUtils.checkNetworkToast(PendingContributionAdapter.this.activity, Boolean.valueOf(true), null)) {
                    new ContributionSubmitTask(PendingContributionAdapter.this.activity, contributionItem, PendingContributionAdapter.this.prefs.getString("userEmailId", "abcd"), true, false).execute(new Void[0]);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DataManager(true).deleteContribution(contributionItem.getId());
                // After the delete by id, the list is re-read from storage and
                // notifyDataSetChanged redraws it, renumbering the remaining rows.
                PendingContributionAdapter.this.contributions = new DataManager(true).getPendingContributions();
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
