/*
 * Gives the premium screen's views to callers as public final fields, each set once in the
 * constructor from arguments a subclass supplies. The class extends ViewDataBinding directly, and
 * its variable and field-change hooks always return false. Data binding therefore stores nothing
 * in it and never rebinds it, so callers update the price, progress and buttons themselves through
 * these fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_premium_new (premium purchase and restore). RestoreBinding is the
 * implementation.
 */
public abstract class ActivityPremiumBinding extends ViewDataBinding {

    /**
     * A CardView that is separate from buyButton, which is an ImageView.
     */
    public final CardView buyLayout;
    public final Toolbar toolbar;
    public final TextView entityDescription;
    public final ImageView entityIconPremium;
    public final TextView entityName;
    public final LinearLayout contentLayout;
    /**
     * The buy and secondary actions are both ImageViews, not Buttons.
     */
    public final ImageView buyButton;
    public final ImageView ivTransparent;
    /**
     * Shown next to priceProgress, which has its own field.
     */
    public final TextView priceText;
    public final ProgressBar priceProgress;
    public final ImageView secondaryButton;
    public final RelativeLayout secondaryLayout;
    public final TextView secondaryText;
    public final TextView toolbarTitle;

    /**
     * Several arguments share the types ImageView and TextView, so a change in their order
     * compiles but wires the wrong views.
     */
    protected ActivityPremiumBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView buyLayout, Toolbar toolbar, TextView entityDescription, ImageView entityIconPremium, TextView entityName, LinearLayout contentLayout, ImageView buyButton, ImageView ivTransparent, TextView priceText, ProgressBar priceProgress, ImageView secondaryButton, RelativeLayout secondaryLayout, TextView secondaryText, TextView toolbarTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buyLayout = buyLayout;
        this.toolbar = toolbar;
        this.entityDescription = entityDescription;
        this.entityIconPremium = entityIconPremium;
        this.entityName = entityName;
        this.contentLayout = contentLayout;
        this.buyButton = buyButton;
        this.ivTransparent = ivTransparent;
        this.priceText = priceText;
        this.priceProgress = priceProgress;
        this.secondaryButton = secondaryButton;
        this.secondaryLayout = secondaryLayout;
        this.secondaryText = secondaryText;
        this.toolbarTitle = toolbarTitle;
    }

    /** The layout declares no variables. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false reports that the variable was not taken, whatever its id.
        return false;
    }

    /** The layout observes no fields. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means that field changes never ask for a rebind.
        return false;
    }
}
