/*
 * Gathers the recipe detail screen's 47 views, including the collapsing toolbar, ratings,
 * ingredient list and review area. Each one is cast to its widget type and passed to the
 * superclass in that constructor's parameter order. After the views are handed over, the
 * constructor clears the root tag, calls r(root) and then calls s(). dirtyFlags is shared by g(),
 * k() and s(), always under the instance lock, so setting, clearing and reading it do not
 * interleave.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class RecipeDetailBinding extends ActivityRecipeDetailBinding  {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        // Slot 0 is never put into this map; it is left for the root view, which the private
        // constructor casts to RelativeLayout.
        VIEW_IDS.put(R.id.main_coordinator_layout, 1);
        VIEW_IDS.put(R.id.appBar, 2);
        VIEW_IDS.put(R.id.collapsing_toolbar, 3);
        VIEW_IDS.put(R.id.custom_toolbar, 4);
        VIEW_IDS.put(R.id.toolbar_title, 5);
        VIEW_IDS.put(R.id.share_layout, 6);
        VIEW_IDS.put(R.id.share_image_view, 7);
        VIEW_IDS.put(R.id.share_text, 8);
        VIEW_IDS.put(R.id.recipe_image, 9);
        VIEW_IDS.put(R.id.recipe_name_layout, 10);
        VIEW_IDS.put(R.id.recipe_name, 11);
        VIEW_IDS.put(R.id.recipe_rating, 12);
        VIEW_IDS.put(R.id.nutrition, 13);
        VIEW_IDS.put(R.id.eduBank, 14);
        VIEW_IDS.put(R.id.serving_image, 15);
        VIEW_IDS.put(R.id.title_serving, 16);
        VIEW_IDS.put(R.id.serving_count, 17);
        VIEW_IDS.put(R.id.time_image, 18);
        VIEW_IDS.put(R.id.title_time, 19);
        VIEW_IDS.put(R.id.total_time, 20);
        VIEW_IDS.put(R.id.time_unit, 21);
        VIEW_IDS.put(R.id.ingredients_recycler_view, 22);
        VIEW_IDS.put(R.id.method_title, 23);
        VIEW_IDS.put(R.id.method_text, 24);
        VIEW_IDS.put(R.id.tv_review_heading, 25);
        VIEW_IDS.put(R.id.user_review_detail_layout, 26);
        VIEW_IDS.put(R.id.review_user_image_layout, 27);
        VIEW_IDS.put(R.id.iv_review_user_image, 28);
        VIEW_IDS.put(R.id.review_detail_user_layout, 29);
        VIEW_IDS.put(R.id.tv_review_user_name, 30);
        VIEW_IDS.put(R.id.tv_review_date, 31);
        VIEW_IDS.put(R.id.user_review_rating, 32);
        VIEW_IDS.put(R.id.description_layout_main, 33);
        VIEW_IDS.put(R.id.review_description_layout, 34);
        VIEW_IDS.put(R.id.tv_review_description, 35);
        VIEW_IDS.put(R.id.view_all_reviews_layout, 36);
        VIEW_IDS.put(R.id.tv_view_all_reviews, 37);
        VIEW_IDS.put(R.id.write_review_layout_main, 38);
        VIEW_IDS.put(R.id.write_review_inner_layout, 39);
        VIEW_IDS.put(R.id.tv_write_review, 40);
        VIEW_IDS.put(R.id.login_for_review_layout_main, 41);
        VIEW_IDS.put(R.id.login_for_review_inner_layout, 42);
        VIEW_IDS.put(R.id.tv_login_for_review, 43);
        VIEW_IDS.put(R.id.bannerAdHeightLayout, 44);
        VIEW_IDS.put(R.id.ad_separator, 45);
        VIEW_IDS.put(R.id.adViewLayout, 46);
    }
    /**
     * The flag starts at -1 rather than 0, so k() returns true from the moment the object exists.
     */
    private long dirtyFlags = -1;

    public RecipeDetailBinding(DataBindingComponent bindingComponent, View root) {
        // 47 slots: slot 0 plus the 46 mapped ids in slots 1 to 46. If the count is lower than 47,
        // ids such as adViewLayout at 46 have no slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 47, null, VIEW_IDS));
    }

    @Override
    protected void g() {
        synchronized (this) {
            // This write takes the same lock as the read in k(), so a concurrent k() sees either
            // the previous value or zero.
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean k() {
        synchronized (this) {
            // Any nonzero value counts as pending, whether it is the initial -1 or the 1 set by
            // s().
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void s() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        // q() is called after the synchronized block, so it runs without holding this object's
        // lock.
        q();
    }private RecipeDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order comes from the superclass constructor, not from slot numbers. The first
        // argument is slot 45 (ad_separator) as a plain View, slot 1 (main_coordinator_layout) is
        // passed as a CoordinatorLayout, and slot 0 is passed as a RelativeLayout. Slot 14
        // (eduBank) is cast to the app's CircleButton. A class in the layout that differs from its
        // cast throws a ClassCastException here.
        super(bindingComponent, root, 0, (View) bindings[45],(LinearLayout) bindings[46],(AppBarLayout) bindings[2],(LinearLayout) bindings[44],(CollapsingToolbarLayout) bindings[3],(Toolbar) bindings[4],(LinearLayout) bindings[33],(CircleButton) bindings[14],(RecyclerView) bindings[22],(ImageView) bindings[28],(LinearLayout) bindings[42],(LinearLayout) bindings[41],(CoordinatorLayout) bindings[1],(RelativeLayout) bindings[0],(TextView) bindings[24],(TextView) bindings[23],(ImageView) bindings[13],(ImageView) bindings[9],(TextView) bindings[11],(LinearLayout) bindings[10],(RatingBar) bindings[12],(LinearLayout) bindings[34],(LinearLayout) bindings[29],(RelativeLayout) bindings[27],(TextView) bindings[17],(ImageView) bindings[15],(ImageView) bindings[7],(LinearLayout) bindings[6],(TextView) bindings[8],(ImageView) bindings[18],(TextView) bindings[21],(TextView) bindings[16],(TextView) bindings[19],(TextView) bindings[5],(TextView) bindings[20],(TextView) bindings[43],(TextView) bindings[31],(TextView) bindings[35],(TextView) bindings[25],(TextView) bindings[30],(TextView) bindings[37],(TextView) bindings[40],(LinearLayout) bindings[26],(RatingBar) bindings[32],(LinearLayout) bindings[36],(LinearLayout) bindings[39],(LinearLayout) bindings[38]);
        // The root was passed to the superclass above; its tag is cleared before r(root) runs on
        // the same root.
        rootLayout.setTag(null);
        r(root);
        // s() comes last, after the views are handed over and r(root) has run.
        s();
    }
}
