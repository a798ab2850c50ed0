/*
 * Gives the user-reviews screen's views to callers as public final fields, each set once in the
 * constructor. The root RelativeLayout is stored under two names, so both fields point to one
 * object. A subclass supplies the views, and the binding component, root and local field count go
 * on to ShortNamedBinding.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of layout activity_user (the user's reviews). The root is also reachable as parentLayout.
 * UserListBinding is the implementation.
 */
public abstract class ActivityUserBinding extends ShortNamedBinding {

    public final LinearLayout adViewLayout;
    public final Toolbar toolbar;
    public final TextView noReviewText;
    public final RelativeLayout rootLayout;
    /**
     * Not a constructor argument; it always refers to the same object as rootLayout.
     */
    public final RelativeLayout parentLayout;
    public final ProgressBar progressBar;
    /**
     * A LinearLayout, not a ProgressBar, unlike progressBar above.
     */
    public final LinearLayout syncProgress;
    public final RelativeLayout headerView;
    public final TextView toolbarTitle;
    public final RecyclerView recyclerView;

    /**
     * Only one root argument is taken, and it fills both root fields.
     */
    protected ActivityUserBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout adViewLayout, Toolbar toolbar, TextView noReviewText, RelativeLayout rootLayout, ProgressBar progressBar, LinearLayout syncProgress, RelativeLayout headerView, TextView toolbarTitle, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adViewLayout = adViewLayout;
        this.toolbar = toolbar;
        this.noReviewText = noReviewText;
        this.rootLayout = rootLayout;
        // Sharing the reference means a change made through either name shows on the same view.
        this.parentLayout = rootLayout;
        this.progressBar = progressBar;
        this.syncProgress = syncProgress;
        this.headerView = headerView;
        this.toolbarTitle = toolbarTitle;
        this.recyclerView = recyclerView;
    }
}
