package app.contribute;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.russia.R;

import app.callback.SaveCallback;
import app.data.AppUtils;

/**
 * Save callback of the language contribution form. The form's progress bar shows while the word
 * is saved. Once it is saved, the photo and, if one was recorded, the audio are uploaded (only with
 * a network). 200 ms after the progress bar hides, a toast tells whether it was submitted and the
 * screen returns to the language view.
 */
public class SyncCallback implements SaveCallback {

    private final ContributeLanguageFragment fragment;
    private final boolean audioRecorded;

    public SyncCallback(ContributeLanguageFragment fragment, boolean audioRecorded) {
        this.fragment = fragment;
        this.audioRecorded = audioRecorded;
    }

    @Override
    public void onStart() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showProgress(true));
        }
    }

    @Override
    public void onSuccess() {
        finish(true);
    }

    @Override
    public void onFailure() {
        finish(false);
    }

    private void showProgress(boolean visible) {
        View view = fragment.getView();
        View progressBar = view == null ? null : view.findViewById(R.id.progress);
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void finish(boolean saved) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (saved && AppUtils.checkNetworkToast(activity, false, "")) {
                fragment.uploadPhoto();
                if (audioRecorded) {
                    fragment.uploadAudioFile();
                }
            }
            showProgress(false);
            new Handler().postDelayed(() -> {
                if (fragment.getContext() instanceof ContributionActivity) {
                    if (saved) {
                        fragment.showSubmittedToast();
                    } else {
                        AppUtils.showToastRes(activity, R.string.contribution_failed);
                    }
                    ((ContributionActivity) fragment.getContext()).showContributionView(fragment.tableName, "language_view");
                }
            }, 200);
        });
    }
}
