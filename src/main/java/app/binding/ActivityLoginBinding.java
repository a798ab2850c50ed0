/*
 * Gives the login screen's binding a second abstract type, adding no fields or behaviour of its
 * own. Its constructor receives every view of the layout and hands all of them, unchanged and in
 * the same order, to LoginActivityBinding, which keeps them.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import binding.LoginActivityBinding;

/**
 * Binding of layout login_activity under the name LoginBinding extends; the views are kept in
 * binding.LoginActivityBinding.
 */
public abstract class ActivityLoginBinding extends LoginActivityBinding {

    /**
     * Many of these arguments share a type, such as several RelativeLayouts and ProgressBars, so a
     * change in order would compile but bind the wrong views.
     */
    protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, Button continueButton, Button emailButton, Button guestButton, RelativeLayout edubankLayout, ImageView foodIcon, ImageView syncDoneIcon, ImageView ivReviewsSynced, LinearLayout buttonsLayout, RelativeLayout loadingOverlay, RelativeLayout loginLayout, TextView skipButton, RelativeLayout loginSkipLl, RelativeLayout mainParentLayout, LinearLayout orLl, ProgressBar syncProgress, ProgressBar progressOverlay, ProgressBar pbReviews, RelativeLayout reviewLayout, ScrollView scrollView, View separator, TextView creditText, TextView tvOr, TextView syncStatusText, TextView tvSyncReview, TextView taglineText, TextView welcomeText, RelativeLayout welcomeTitle1Ll) {
        // Forwarded in exactly the received order, so this list must stay in step with the
        // superclass constructor.
        super(_bindingComponent, _root, _localFieldCount, continueButton, emailButton, guestButton, edubankLayout, foodIcon, syncDoneIcon, ivReviewsSynced, buttonsLayout, loadingOverlay, loginLayout, skipButton, loginSkipLl, mainParentLayout, orLl, syncProgress, progressOverlay, pbReviews, reviewLayout, scrollView, separator, creditText, tvOr, syncStatusText, tvSyncReview, taglineText, welcomeText, welcomeTitle1Ll);
    }
}
