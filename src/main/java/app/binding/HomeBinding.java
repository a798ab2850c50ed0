/*
 * Connects the home screen layout to its ZipReaders superclass. The layout covers the drawer,
 * toolbar, bottom navigation, option menu, grid and recycler lists, fast scroller, sorting
 * controls, first-run flyers and ad area. mapBindings fills 31 slots: slot 0 is the root
 * RelativeLayout, kept in rootLayout, and slots 1 to 30 are the views in viewIds. The private
 * constructor casts slots 1 to 30 into the superclass constructor's order. The dirty-flag methods
 * only record whether a rebind is pending, since no expressions are bound.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.utils.FastScroller;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public class HomeBinding extends ZipReaders {

    private static final SparseIntArray viewIds;
    private long dirtyFlags;
    private final RelativeLayout rootLayout;

    static {
        viewIds = new SparseIntArray();
        // R is written with its full package because this file does not import it.
        viewIds.put(com.seltavik.cg.russia.R.id.drawer_layout, 1);
        viewIds.put(com.seltavik.cg.russia.R.id.content_frame, 2);
        viewIds.put(com.seltavik.cg.russia.R.id.custom_toolbar, 3);
        viewIds.put(com.seltavik.cg.russia.R.id.toolbar_title, 4);
        viewIds.put(com.seltavik.cg.russia.R.id.navigation_layout, 5);
        viewIds.put(com.seltavik.cg.russia.R.id.bottom_nav, 6);
        viewIds.put(com.seltavik.cg.russia.R.id.options_menu, 7);
        viewIds.put(com.seltavik.cg.russia.R.id.menu_user, 8);
        viewIds.put(com.seltavik.cg.russia.R.id.menu_contribute, 9);
        viewIds.put(com.seltavik.cg.russia.R.id.menu_settings, 10);
        viewIds.put(com.seltavik.cg.russia.R.id.menu_more_apps, 11);
        viewIds.put(com.seltavik.cg.russia.R.id.recycler_layout, 12);
        viewIds.put(com.seltavik.cg.russia.R.id.progress_layout, 13);
        viewIds.put(com.seltavik.cg.russia.R.id.gridView_home, 14);
        viewIds.put(com.seltavik.cg.russia.R.id.home_recycler_view, 15);
        viewIds.put(com.seltavik.cg.russia.R.id.fastscroller, 16);
        viewIds.put(com.seltavik.cg.russia.R.id.nearby, 17);
        viewIds.put(com.seltavik.cg.russia.R.id.sorting_layout, 18);
        viewIds.put(com.seltavik.cg.russia.R.id.popularity_sorting_layout, 19);
        viewIds.put(com.seltavik.cg.russia.R.id.iv_popularity, 20);
        viewIds.put(com.seltavik.cg.russia.R.id.tv_popularity, 21);
        viewIds.put(com.seltavik.cg.russia.R.id.alphabet_sorting_layout, 22);
        viewIds.put(com.seltavik.cg.russia.R.id.tv_alphabet, 23);
        viewIds.put(com.seltavik.cg.russia.R.id.iv_alphabet, 24);
        viewIds.put(com.seltavik.cg.russia.R.id.transparentView, 25);
        viewIds.put(com.seltavik.cg.russia.R.id.flyer_first_time, 26);
        viewIds.put(com.seltavik.cg.russia.R.id.flyer_orientation, 27);
        viewIds.put(com.seltavik.cg.russia.R.id.nav_view, 28);
        viewIds.put(com.seltavik.cg.russia.R.id.expandableListView, 29);
        viewIds.put(com.seltavik.cg.russia.R.id.adViewLayout, 30);
    }

    public HomeBinding(DataBindingComponent bindingComponent, View root) {
        // The 31 slots are the 30 mapped ids plus the root in slot 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, null, viewIds));
    }

    private HomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not the slot order. For example, the
        // first argument is slot 30 (adViewLayout) and the sixth is slot 1 (the DrawerLayout).
        // Every slot from 1 to 30 is passed exactly once.
        super(bindingComponent, root, 0, (LinearLayout) bindings[30], (LinearLayout) bindings[22],
                (BottomNavigationView) bindings[6], (RelativeLayout) bindings[2],
                (Toolbar) bindings[3], (DrawerLayout) bindings[1], (ExpandableListView) bindings[29],
                (FastScroller) bindings[16], (LinearLayout) bindings[26], (LinearLayout) bindings[27],
                (GridView) bindings[14], (RecyclerView) bindings[15], (ImageView) bindings[24],
                (ImageView) bindings[20], (TextView) bindings[9], (TextView) bindings[11],
                (TextView) bindings[10], (TextView) bindings[8], (NavigationView) bindings[28],
                (LinearLayout) bindings[5], (CircleButton) bindings[17], (LinearLayout) bindings[7],
                (LinearLayout) bindings[19], (LinearLayout) bindings[13], (RelativeLayout) bindings[12],
                (RelativeLayout) bindings[18], (TextView) bindings[4], (View) bindings[25],
                (TextView) bindings[23], (TextView) bindings[21]);
        // All bits are set, then invalidateAll below replaces the value with 1.
        this.dirtyFlags = -1L;
        // The root is not passed to the superclass, so this class keeps its own reference.
        RelativeLayout relativeLayout = (RelativeLayout) bindings[0];
        this.rootLayout = relativeLayout;
        this.rootLayout.setTag(null);
        // Tags the root view with this binding so the binding can be looked up from the view.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Marks a rebind as pending and asks the framework to schedule executeBindings.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the same lock as the writes in invalidateAll and
            // executeBindings.
            return this.dirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to apply, so the method only clears the pending flag.
            this.dirtyFlags = 0;
        }
    }
}
