/*
 * Keeps the views of the login screen's layout as public final fields, so a screen reads them
 * straight from the binding object without looking them up. A subclass hands every view to the
 * protected constructor, which passes the binding component, root view and local field count up to
 * ShortNamedBinding and then stores each view once; after that no field can be swapped for another
 * view.
 */
package binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.binding.ShortNamedBinding;

/**
 * Binding of layout login_activity as LoginActivity knows it. app.binding.ActivityLoginBinding
 * extends it, so the binding that DataBindingUtil returns for the layout is one of these. The button
 * names are the ones LoginActivity gives them: guestButton opens the sign-in screen, emailButton
 * signs in as a guest, continueButton creates an account.
 */
public abstract class LoginActivityBinding extends ShortNamedBinding {

    /**
     * The three buttons share one type, so their order in the constructor call decides which
     * widget lands in which field.
     */
    public final Button continueButton;
    public final Button emailButton;
    public final Button guestButton;
    public final RelativeLayout edubankLayout;
    public final ImageView foodIcon;
    public final ImageView syncDoneIcon;
    public final ImageView ivReviewsSynced;
    public final LinearLayout buttonsLayout;
    public final RelativeLayout loadingOverlay;
    public final RelativeLayout loginLayout;
    /**
     * The skip control is typed as a TextView, so only TextView and View methods are available on
     * it through this field.
     */
    public final TextView skipButton;
    public final RelativeLayout loginSkipLl;
    public final RelativeLayout mainParentLayout;
    public final LinearLayout orLl;
    /**
     * Three progress bars share one type; as with the buttons, only the constructor argument order
     * tells them apart.
     */
    public final ProgressBar syncProgress;
    public final ProgressBar progressOverlay;
    public final ProgressBar pbReviews;
    public final RelativeLayout reviewLayout;
    public final ScrollView scrollView;
    public final View separator;
    public final TextView creditText;
    public final TextView tvOr;
    public final TextView syncStatusText;
    public final TextView tvSyncReview;
    public final TextView taglineText;
    public final TextView welcomeText;
    public final RelativeLayout welcomeTitle1Ll;

    /**
     * Parameters of the same type can be swapped by a caller without a compile error, so a
     * subclass must pass them in exactly this order, or for example guestButton would hold the
     * widget meant for emailButton.
     */
    protected LoginActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Button continueButton, Button emailButton, Button guestButton, RelativeLayout edubankLayout, ImageView foodIcon, ImageView syncDoneIcon, ImageView ivReviewsSynced, LinearLayout buttonsLayout, RelativeLayout loadingOverlay, RelativeLayout loginLayout, TextView skipButton, RelativeLayout loginSkipLl, RelativeLayout mainParentLayout, LinearLayout orLl, ProgressBar syncProgress, ProgressBar progressOverlay, ProgressBar pbReviews, RelativeLayout reviewLayout, ScrollView scrollView, View separator, TextView creditText, TextView tvOr, TextView syncStatusText, TextView tvSyncReview, TextView taglineText, TextView welcomeText, RelativeLayout welcomeTitle1Ll) {
        // The superclass must be built first, as Java requires, before any field below is
        // assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.continueButton = continueButton;
        this.emailButton = emailButton;
        this.guestButton = guestButton;
        this.edubankLayout = edubankLayout;
        this.foodIcon = foodIcon;
        this.syncDoneIcon = syncDoneIcon;
        this.ivReviewsSynced = ivReviewsSynced;
        this.buttonsLayout = buttonsLayout;
        this.loadingOverlay = loadingOverlay;
        this.loginLayout = loginLayout;
        this.skipButton = skipButton;
        this.loginSkipLl = loginSkipLl;
        this.mainParentLayout = mainParentLayout;
        this.orLl = orLl;
        this.syncProgress = syncProgress;
        this.progressOverlay = progressOverlay;
        this.pbReviews = pbReviews;
        this.reviewLayout = reviewLayout;
        this.scrollView = scrollView;
        this.separator = separator;
        this.creditText = creditText;
        this.tvOr = tvOr;
        this.syncStatusText = syncStatusText;
        this.tvSyncReview = tvSyncReview;
        this.taglineText = taglineText;
        this.welcomeText = welcomeText;
        this.welcomeTitle1Ll = welcomeTitle1Ll;
    }
}
