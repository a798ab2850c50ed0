/*
 * Shows a dialog listing image packs that the user can tick for download, then passes the first
 * ticked pack to DownloadService. onCreateView inflates the layout and makes the dialog
 * non-cancelable. onActivityCreated does the rest: it sizes the window, reads shared preferences,
 * hides the action buttons when downloads are off, drops packs of type "free" and wires the list
 * and button listeners. Selection is kept in two places, each DownloadItem's selected flag and the
 * static selectedPacks list, and the click handler keeps them in step. When there are no packs the
 * dialog shows a themed toast and dismisses itself; any dismissal notifies the optional dismiss
 * callback.
 */
package app.contribute;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.russia.R;

import app.adapter.DownloadPackAdapter;
import config.AppConfig;
import app.data.AppUtils;
import app.data.DataManager;
import app.listener.DialogDismissListener;
import app.model.DownloadItem;

import java.io.File;
import java.util.ArrayList;

public class ImagePackDownloadDialog extends DialogFragment {

    private Button downloadButton, laterButton;
    private DownloadPackAdapter packAdapter;
    private ArrayList<DownloadItem> packs;
    private TextView titleView;
    private ListView listView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Static, so it is shared by all instances and reachable from other classes. It is replaced
     * with a new empty list each time onActivityCreated finds packs, and it should hold exactly
     * the items whose selected flag is true.
     */
    public static ArrayList<DownloadItem> selectedPacks;
    private Bundle arguments;
    private DialogDismissListener dismissCallback;

    /**
     * Set this before the dialog closes to be told about it; onDismiss calls the callback with a
     * null argument.
     */
    public void setDismissCallback(DialogDismissListener dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the window full width, with its height fixed by the
        // inapp_package_download_main_size dimension. getDimension returns pixels as a float, and
        // the cast truncates it.
        getDialog()
                .getWindow()
                .setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)
                                getActivity()
                                        .getResources()
                                        .getDimension(
                                                R.dimen.inapp_package_download_main_size));
        // The "myPref" preferences are read later for the stored download path and for the
        // SYSTEMDEFAULT theme choice used to colour toasts.
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        downloadButton = getView().findViewById(R.id.btn_download);
        laterButton = getView().findViewById(R.id.btn_later);
        arguments = getArguments();
        // Both buttons are shown only when the AppConfig flag allows downloads and DataManager
        // also reports downloads enabled. Otherwise both are hidden and the list is only for
        // viewing.
        if (!AppConfig.downloadsDisabled
                && DataManager.getInstance()
                .isDownloadEnabled()) {
            downloadButton.setVisibility(View.VISIBLE);
            laterButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
            laterButton.setVisibility(View.GONE);
        }
        packs = DataManager.getInstance().getImagePacks();
        System.out.print(packs);
        if (packs != null && packs.size() > 0) {
            // Removes every pack whose type equals "free", ignoring case. Example: [free, paid,
            // free, paid]. At i=0 the first item is removed and i drops to -1, then the loop moves
            // to 0 and keeps paid. At i=1 the next free is removed and i goes back to 0. The final
            // list is [paid, paid].
            for (int i = 0; i < packs.size(); i++) {
                if (((DownloadItem) packs.get(i))
                        .getType()
                        .equalsIgnoreCase("free")) {
                    packs.remove(i);
                    // stay on this index, the next item has moved into it
                    i--;
                }
            }
            selectedPacks = new ArrayList();
            titleView =
                    (TextView) getView().findViewById(R.id.tv_title);
            listView = getView().findViewById(R.id.list_view);
            titleView.setText(getString(R.string.title_image_pack_download_fragment));
            // The adapter and the click handler share the filtered packs list, so a click position
            // indexes straight into it.
            packAdapter = new DownloadPackAdapter(getActivity(), packs);
            listView.setAdapter(packAdapter);
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(
                                AdapterView<?> parent, View view, int position, long id) {
                            // Only packs that are not yet downloaded can be toggled. A toggle
                            // flips the item's flag, adds the item to selectedPacks or removes it,
                            // and then redraws the row. A downloaded pack shows a long toast
                            // instead.
                            if (!((DownloadItem) packs.get(position))
                                    .isDownloaded()) {
                                if (((DownloadItem) packs.get(position))
                                        .isSelected()) {
                                    ((DownloadItem) packs.get(position))
                                            .setSelected(false);
                                    // ArrayList.remove(Object) removes the first element that
                                    // equals this item.
                                    selectedPacks.remove(packs.get(position));
                                } else {
                                    ((DownloadItem) packs.get(position))
                                            .setSelected(true);
                                    selectedPacks.add(packs.get(position));
                                }
                                // Passes the item's new state to the adapter so the row's look
                                // matches the flag.
                                packAdapter.setItemSelected(
                                        position,
                                        ((DownloadItem) packs.get(position))
                                                .isSelected());
                            } else if (((DownloadItem) packs.get(position))
                                    .isDownloaded()) {
                                AppUtils.showToastWithDuration(
                                        getActivity(),
                                        getActivity()
                                                .getResources()
                                                .getString(
                                                        R.string.msg_image_pack_already_downloaded),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    });
            // On each press, any file recorded from an earlier download is deleted first. Then, if
            // at least one pack is selected, the dialog tries to start a download and always
            // dismisses itself, even when the network check fails. With nothing selected it shows
            // a toast and stays open.
            downloadButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the path stored under downloadedFilePath and deletes that file
                            // if it still exists.
                            String file = prefs.getString("downloadedFilePath", "");
                            if (file != null) {
                                File zipFile = new File(file);
                                if (zipFile.exists()) {
                                    System.out.println("ZipFile:-" + zipFile);
                                    zipFile.delete();
                                }
                            }
                            if (selectedPacks != null
                                    && selectedPacks.size() > 0) {
                                // Continues only when the AppUtils network check returns true.
                                if (AppUtils.checkNetworkToast(
                                        getActivity(), true, null)) {
                                    // A new job is refused while a download or an extraction is
                                    // running, and the in-progress toast is shown instead.
                                    if (!AppUtils.isDownloadInProgress(
                                            getActivity())
                                            && !AppUtils.isExtracting(getActivity())) {
                                        Intent downloadService =
                                                new Intent(
                                                        getActivity().getBaseContext(),
                                                        DownloadService.class);

                                        // Only element 0 of selectedPacks goes into the intent, so
                                        // any further selections are not sent. isPackage false and
                                        // isImage true mark the request as an image pack.
                                        downloadService.putExtra(
                                                "downloadingItemDbName",
                                                ((DownloadItem)
                                                        selectedPacks.get(
                                                                0))
                                                        .getDbName());
                                        downloadService.putExtra(
                                                "downloadingItemId",
                                                ((DownloadItem)
                                                        selectedPacks.get(
                                                                0))
                                                        .getId());
                                        downloadService.putExtra("isPackage", false);
                                        downloadService.putExtra("isImage", true);
                                        getActivity().startService(downloadService);
                                    } else {
                                        Toast toast =
                                                Toast.makeText(
                                                        getActivity(),
                                                        getActivity()
                                                                .getString(
                                                                        R
                                                                                .string
                                                                                .download_in_progress_msg),
                                                        Toast.LENGTH_SHORT);
                                        // Dark colours are used when the SYSTEMDEFAULT preference
                                        // is "DARKMODE", or when it is anything but "LIGHTMODE"
                                        // and the system is in night mode. Example: with the
                                        // preference unset, its default "SYSTEMDEFAULT" matches
                                        // neither value, so the system uiMode decides. dm tints
                                        // the background and lm colours the text.
                                        int dm, lm;
                                        if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                                                .equalsIgnoreCase("LIGHTMODE") && (getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                                            dm = getActivity().getResources().getColor(R.color.black);
                                            lm = getActivity().getResources().getColor(R.color.white);
                                        } else {
                                            dm = getActivity().getResources().getColor(R.color.white);
                                            lm = getActivity().getResources().getColor(R.color.black);
                                        }
                                        View toastView = toast.getView();
                                        // If the toast has no view, background or message
                                        // TextView, the NullPointerException is caught and the
                                        // toast is shown with default styling.
                                        try {
                                            toastView.getBackground().setColorFilter(dm, PorterDuff.Mode.SRC_IN);
                                            TextView textView = toastView.findViewById(android.R.id.message);
                                            textView.setTextColor(lm);
                                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                        toast.show();
                                    }
                                }
                                // Runs after any attempt with a non-empty selection, whether the
                                // service started or not.
                                dismiss();
                            } else {
                                // With an empty selection the dialog stays open so the user can
                                // pick packs.
                                Toast toast =
                                        Toast.makeText(
                                                getActivity(),
                                                "Select item(s) to download.",
                                                Toast.LENGTH_SHORT);
                                int dm, lm;
                                if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                                        .equalsIgnoreCase("LIGHTMODE") && (getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                                    dm = getActivity().getResources().getColor(R.color.black);
                                    lm = getActivity().getResources().getColor(R.color.white);
                                } else {
                                    dm = getActivity().getResources().getColor(R.color.white);
                                    lm = getActivity().getResources().getColor(R.color.black);
                                }
                                View toastView = toast.getView();
                                try {
                                    toastView.getBackground().setColorFilter(dm, PorterDuff.Mode.SRC_IN);
                                    TextView textView = toastView.findViewById(android.R.id.message);
                                    textView.setTextColor(lm);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                toast.show();
                            }
                        }
                    });
            laterButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImagePackDownloadDialog.this.dismiss();
                        }
                    });
        } else {
            // No packs came back, so the dialog reports it and closes straight away; the buttons
            // were never wired in this case.
            Toast toast =
                    Toast.makeText(
                            getActivity(),
                            "Nothing to download!! You might already downloaded all packages.",
                            Toast.LENGTH_SHORT);
            int dm, lm;
            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT")
                    .equalsIgnoreCase("LIGHTMODE") && (getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                dm = getActivity().getResources().getColor(R.color.black);
                lm = getActivity().getResources().getColor(R.color.white);
            } else {
                dm = getActivity().getResources().getColor(R.color.white);
                lm = getActivity().getResources().getColor(R.color.black);
            }
            View toastView = toast.getView();
            try {
                toastView.getBackground().setColorFilter(dm, PorterDuff.Mode.SRC_IN);
                TextView textView = toastView.findViewById(android.R.id.message);
                textView.setTextColor(lm);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            toast.show();
            dismiss();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before any content is added. setCancelable(false)
        // means the dialog closes only through the dismiss calls in this class. Inflating with a
        // null parent means the layout root gets no container layout params.
        getDialog().getWindow().requestFeature(1);
        getDialog().setCancelable(false);
        return inflater.inflate(R.layout.fragment_pack_download_list, null);
    }

    /**
     * Forwards every dismissal, whatever its cause, to the callback when one is set.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismissed(null);
        }
    }
}
