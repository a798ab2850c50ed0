/*
 * Holds one final reference per view of the map detail screen, so callers reach each view directly
 * instead of searching the view tree. A subclass supplies the views through the protected
 * constructor, which first hands the binding component, root view and local field count to
 * ViewDataBinding and then stores each view. Because setVariable and onFieldChange both return
 * false, the binding takes no variables and reacts to no observable field. Its views are therefore
 * fixed at construction, and any later change to them is made by code that holds this binding.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import com.seltavik.cg.widgets.CircleButton;

/**
 * Binding of layout activity_map_detail_view (place on the map with its detail panel).
 * DetailBinding is the implementation.
 */
public abstract class MapDetailBinding extends ViewDataBinding {

    /**
     * Typed as plain View, so the layout element may be of any view class, but callers get only
     * View methods without a cast.
     */
    public final View snackbarAnchor;
    public final LinearLayout adViewLayout;
    public final Button nearbyButton;
    public final CardView cardEntityNameImage;
    public final ImageView categoryButton;
    public final Toolbar toolbar;
    public final RelativeLayout detailPanel;
    public final ImageView factImage;
    public final RelativeLayout infoLayout;
    /**
     * CircleButton is a custom widget class, so only the methods that class declares are available
     * here.
     */
    public final CircleButton directionsButton;
    public final ImageView favouriteIcon;
    public final ImageView termImage;
    public final RelativeLayout rootLayout;
    public final RelativeLayout mapOverlay;
    public final RelativeLayout rrCardEntityNameImage;
    public final RelativeLayout rrEntityName;
    public final RelativeLayout rrEntityNameImage;
    public final RelativeLayout rrShareEdubank;
    public final ImageView shareImageView;
    public final LinearLayout shareButton;
    public final TextView shareText;
    /**
     * An ExpandableListView shows nothing until an adapter giving its groups and children is set
     * on it.
     */
    public final ExpandableListView detailsList;
    public final TextView toolbarTitle;
    public final TextView termTitle;
    public final ImageView feedbackButton;

    /**
     * The view parameters follow the field order, and many share a type: eight RelativeLayouts,
     * six ImageViews and three TextViews. A swapped pair of arguments still compiles but wires the
     * wrong view, so a subclass must pass them in exactly this order.
     */
    protected MapDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, View snackbarAnchor, LinearLayout adViewLayout, Button nearbyButton, CardView cardEntityNameImage, ImageView categoryButton, Toolbar toolbar, RelativeLayout detailPanel, ImageView factImage, RelativeLayout infoLayout, CircleButton directionsButton, ImageView favouriteIcon, ImageView termImage, RelativeLayout rootLayout, RelativeLayout mapOverlay, RelativeLayout rrCardEntityNameImage, RelativeLayout rrEntityName, RelativeLayout rrEntityNameImage, RelativeLayout rrShareEdubank, ImageView shareImageView, LinearLayout shareButton, TextView shareText, ExpandableListView detailsList, TextView toolbarTitle, TextView termTitle, ImageView feedbackButton) {
        // The base constructor runs before any field is assigned, as Java requires, so nothing in
        // it can read these views.
        super(_bindingComponent, _root, _localFieldCount);
        this.snackbarAnchor = snackbarAnchor;
        this.adViewLayout = adViewLayout;
        this.nearbyButton = nearbyButton;
        this.cardEntityNameImage = cardEntityNameImage;
        this.categoryButton = categoryButton;
        this.toolbar = toolbar;
        this.detailPanel = detailPanel;
        this.factImage = factImage;
        this.infoLayout = infoLayout;
        this.directionsButton = directionsButton;
        this.favouriteIcon = favouriteIcon;
        this.termImage = termImage;
        this.rootLayout = rootLayout;
        this.mapOverlay = mapOverlay;
        this.rrCardEntityNameImage = rrCardEntityNameImage;
        this.rrEntityName = rrEntityName;
        this.rrEntityNameImage = rrEntityNameImage;
        this.rrShareEdubank = rrShareEdubank;
        this.shareImageView = shareImageView;
        this.shareButton = shareButton;
        this.shareText = shareText;
        this.detailsList = detailsList;
        this.toolbarTitle = toolbarTitle;
        this.termTitle = termTitle;
        this.feedbackButton = feedbackButton;
    }

    /** The layout declares no variables. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the data binding framework that the id names no variable of this
        // layout, so any value passed in is dropped.
        return false;
    }

    /** The layout observes no fields. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false for every field id means no observable change marks the binding dirty,
        // so no rebinding is ever triggered from here.
        return false;
    }
}
