/*
 * Gives the recipe detail screen's views to callers as public final fields, each assigned once in
 * the constructor. The views cover the collapsing header with image and toolbar, the serving and
 * time figures, the share, favourite, rate and nutrient controls, the review section with the
 * user's own review, and the login prompt. A subclass supplies every view, and the binding
 * component, root and local field count go on to ShortNamedBinding. Because the fields are final
 * and have no setters, a view can only be changed by building a new binding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.seltavik.cg.widgets.CircleButton;

/**
 * Binding of layout activity_recipe_detail (recipe with ingredients, method and reviews).
 * RecipeDetailBinding is the implementation.
 */
public abstract class ActivityRecipeDetailBinding extends ShortNamedBinding {

    /**
     * A plain View, with no more specific type declared.
     */
    public final View snackbarAnchor;
    public final LinearLayout adViewLayout;
    /**
     * appBar, collapsingToolbar, toolbar and toolbarTitle are separate objects, each passed in on
     * its own.
     */
    public final AppBarLayout appBar;
    public final LinearLayout bannerAdHeightLayout;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final Toolbar toolbar;
    public final LinearLayout reviewCalloutLayout;
    /**
     * A CircleButton widget from this app, rather than a framework button.
     */
    public final CircleButton favouriteIcon;
    /**
     * The one RecyclerView in this binding; the ingredient list is hosted here.
     */
    public final RecyclerView recipeRecyclerView;
    public final ImageView userImage;
    /**
     * loginButton and loginLayout are two distinct LinearLayouts.
     */
    public final LinearLayout loginButton;
    public final LinearLayout loginLayout;
    public final CoordinatorLayout mainCoordinatorLayout;
    public final RelativeLayout rootLayout;
    public final TextView descriptionText;
    public final TextView titleText;
    public final ImageView nutrientButton;
    public final ImageView recipeImage;
    public final TextView recipeNameText;
    public final LinearLayout rateButton;
    /**
     * One of two RatingBars; userRating is the other, and only the argument order tells them
     * apart.
     */
    public final RatingBar recipeRating;
    /**
     * A separate object from reviewCalloutLayout, though both are LinearLayouts.
     */
    public final LinearLayout reviewCallout;
    public final LinearLayout reviewDetailUserLayout;
    public final RelativeLayout reviewUserImageLayout;
    /**
     * servingCount, servingImage and titleServing are three separate views, and totalTime,
     * timeUnit, timeImage and titleTime are four more.
     */
    public final TextView servingCount;
    public final ImageView servingImage;
    /**
     * The share action has three views: this image, the shareButton layout and shareText.
     */
    public final ImageView shareImageView;
    public final LinearLayout shareButton;
    public final TextView shareText;
    public final ImageView timeImage;
    public final TextView timeUnit;
    public final TextView titleServing;
    public final TextView titleTime;
    public final TextView toolbarTitle;
    public final TextView totalTime;
    public final TextView tvLoginForReview;
    public final TextView reviewDateText;
    public final TextView reviewText;
    public final TextView tvReviewHeading;
    public final TextView userNameText;
    public final TextView reviewCountText;
    public final TextView tvWriteReview;
    public final LinearLayout userReviewLayout;
    /**
     * The second RatingBar, which sits within the user's review group next to userNameText,
     * reviewText and reviewDateText.
     */
    public final RatingBar userRating;
    public final LinearLayout reviewTitleLayout;
    /**
     * reviewButton, rateButton and writeReviewLayout are all LinearLayouts, so callers set their
     * clicks on layouts.
     */
    public final LinearLayout reviewButton;
    public final LinearLayout writeReviewLayout;

    /**
     * Arguments follow field order one to one, and many share a type (LinearLayout, TextView,
     * ImageView), so a reordering compiles but binds the wrong views.
     */
    protected ActivityRecipeDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, View snackbarAnchor, LinearLayout adViewLayout, AppBarLayout appBar, LinearLayout bannerAdHeightLayout, CollapsingToolbarLayout collapsingToolbar, Toolbar toolbar, LinearLayout reviewCalloutLayout, CircleButton favouriteIcon, RecyclerView recipeRecyclerView, ImageView userImage, LinearLayout loginButton, LinearLayout loginLayout, CoordinatorLayout mainCoordinatorLayout, RelativeLayout rootLayout, TextView descriptionText, TextView titleText, ImageView nutrientButton, ImageView recipeImage, TextView recipeNameText, LinearLayout rateButton, RatingBar recipeRating, LinearLayout reviewCallout, LinearLayout reviewDetailUserLayout, RelativeLayout reviewUserImageLayout, TextView servingCount, ImageView servingImage, ImageView shareImageView, LinearLayout shareButton, TextView shareText, ImageView timeImage, TextView timeUnit, TextView titleServing, TextView titleTime, TextView toolbarTitle, TextView totalTime, TextView tvLoginForReview, TextView reviewDateText, TextView reviewText, TextView tvReviewHeading, TextView userNameText, TextView reviewCountText, TextView tvWriteReview, LinearLayout userReviewLayout, RatingBar userRating, LinearLayout reviewTitleLayout, LinearLayout reviewButton, LinearLayout writeReviewLayout) {
        // Runs before any field is set, as Java requires, so the superclass constructor cannot
        // read these fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.snackbarAnchor = snackbarAnchor;
        this.adViewLayout = adViewLayout;
        this.appBar = appBar;
        this.bannerAdHeightLayout = bannerAdHeightLayout;
        this.collapsingToolbar = collapsingToolbar;
        this.toolbar = toolbar;
        this.reviewCalloutLayout = reviewCalloutLayout;
        this.favouriteIcon = favouriteIcon;
        this.recipeRecyclerView = recipeRecyclerView;
        this.userImage = userImage;
        this.loginButton = loginButton;
        this.loginLayout = loginLayout;
        this.mainCoordinatorLayout = mainCoordinatorLayout;
        this.rootLayout = rootLayout;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
        this.nutrientButton = nutrientButton;
        this.recipeImage = recipeImage;
        this.recipeNameText = recipeNameText;
        this.rateButton = rateButton;
        this.recipeRating = recipeRating;
        this.reviewCallout = reviewCallout;
        this.reviewDetailUserLayout = reviewDetailUserLayout;
        this.reviewUserImageLayout = reviewUserImageLayout;
        this.servingCount = servingCount;
        this.servingImage = servingImage;
        this.shareImageView = shareImageView;
        this.shareButton = shareButton;
        this.shareText = shareText;
        this.timeImage = timeImage;
        this.timeUnit = timeUnit;
        this.titleServing = titleServing;
        this.titleTime = titleTime;
        this.toolbarTitle = toolbarTitle;
        this.totalTime = totalTime;
        this.tvLoginForReview = tvLoginForReview;
        this.reviewDateText = reviewDateText;
        this.reviewText = reviewText;
        this.tvReviewHeading = tvReviewHeading;
        this.userNameText = userNameText;
        this.reviewCountText = reviewCountText;
        this.tvWriteReview = tvWriteReview;
        this.userReviewLayout = userReviewLayout;
        this.userRating = userRating;
        this.reviewTitleLayout = reviewTitleLayout;
        this.reviewButton = reviewButton;
        this.writeReviewLayout = writeReviewLayout;
    }
}
