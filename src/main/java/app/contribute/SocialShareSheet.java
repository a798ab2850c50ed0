/*
 * A bottom sheet with four buttons, each opening a fixed social-media page in a Custom Tab tinted
 * with the title_bg colour. Each button first checks connectivity with
 * AppUtils.isNetworkAvailable. When offline it shows AppUtils.checkNetworkToast instead of
 * launching. onAttach requires the host context to implement ShareSheetListener and throws a
 * ClassCastException otherwise.
 */
package app.contribute;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.russia.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.data.AppUtils;

public class SocialShareSheet extends BottomSheetDialogFragment {

    /**
     * Holds the attached host cast to ShareSheetListener.
     */
    private ShareSheetListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast itself is the check: a host that does not implement the interface makes
            // attaching the sheet fail.
            listener = (ShareSheetListener) context;
        } catch (ClassCastException e) {
            // Rethrown with a message that includes the host context's description.
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        // Each share target is a LinearLayout row used as a button.
        LinearLayout fbButton = (LinearLayout)v.findViewById(R.id.fbBtn);
        LinearLayout twitterButton = (LinearLayout)v.findViewById(R.id.twiterBtn);
        LinearLayout instaButton = (LinearLayout)v.findViewById(R.id.instaBtn);
        LinearLayout tumblrButton = (LinearLayout)v.findViewById(R.id.tumblrBtn);

        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on each tap, just before launching.
                if(AppUtils.isNetworkAvailable(getContext())) {
                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // The same colour is used for the main and secondary toolbars, and
                    // setShowTitle shows the page title in the tab.
                    int color = ContextCompat.getColor(getActivity(), R.color.title_bg);
                    builder.setToolbarColor(color)
                            .setSecondaryToolbarColor(color).setShowTitle(true);
                    // Opens the page in a Custom Tab launched from the host activity.
                    builder.build().launchUrl(getActivity(), Uri.parse("https://www.facebook.com/exampleapp"));
                } else {
                    // When offline, shows the network toast and opens nothing.
                    AppUtils.checkNetworkToast(getContext(), true, null);
                }
            }
        });

        // Same flow as the first button; only the target page differs.
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkAvailable(getContext())) {
                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    int color = ContextCompat.getColor(getActivity(), R.color.title_bg);
                    builder.setToolbarColor(color)
                            .setSecondaryToolbarColor(color).setShowTitle(true);
                    builder.build().launchUrl(getActivity(), Uri.parse("https://twitter.com/exampleapp"));
                } else {
                    AppUtils.checkNetworkToast(getContext(), true, null);
                }
            }
        });

        // Same flow again, for the Instagram page.
        instaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkAvailable(getContext())) {
                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    int color = ContextCompat.getColor(getActivity(), R.color.title_bg);
                    builder.setToolbarColor(color)
                            .setSecondaryToolbarColor(color).setShowTitle(true);
                    builder.build().launchUrl(getActivity(), Uri.parse("https://www.instagram.com/exampleapp"));
                } else {
                    AppUtils.checkNetworkToast(getContext(), true, null);
                }
            }
        });

        // Same flow for the Tumblr page, the last of the four buttons.
        tumblrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkAvailable(getContext())) {
                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    int color = ContextCompat.getColor(getActivity(), R.color.title_bg);
                    builder.setToolbarColor(color)
                            .setSecondaryToolbarColor(color).setShowTitle(true);
                    builder.build().launchUrl(getActivity(), Uri.parse("https://exampleapp.tumblr.com"));
                } else {
                    AppUtils.checkNetworkToast(getContext(), true, null);
                }
            }
        });

        return v;
    }

    /**
     * Interface with no methods; a host implements it only to pass the onAttach check.
     */
    public interface ShareSheetListener {

    }

}
