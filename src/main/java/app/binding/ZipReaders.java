/*
 * Gives typed access to every view of the home screen: drawer and navigation, toolbar, grid,
 * lists, sorting controls, progress and bottom navigation. A subclass passes the views through the
 * protected constructor. That constructor calls ViewDataBinding first and then stores each view in
 * a public final field, so the references cannot be replaced afterwards. The overrides of
 * setVariable and onFieldChange both return false, so this binding accepts no data variables and
 * follows no observable fields. Screen code changes these views directly through the fields.
 */
package app.binding;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.seltavik.cg.utils.FastScroller;
import com.seltavik.cg.widgets.CircleButton;

/**
 * Binding of layout activity_home_new (the home screen): drawer, toolbar, category grid and list,
 * sorting controls, bottom navigation. HomeBinding is the implementation.
 */
public abstract class ZipReaders extends ViewDataBinding {

    public final LinearLayout adViewLayout;
    public final LinearLayout alphabetSortingLayout;
    public final BottomNavigationView bottomNav;
    public final RelativeLayout contentFrame;
    public final Toolbar customToolbar;
    /**
     * A DrawerLayout expects its drawer children to carry a layout gravity, and opening or closing
     * them goes through this object.
     */
    public final DrawerLayout drawerLayout;
    /**
     * Three collection views are held: this expandable list, the grid and the RecyclerView. Each
     * needs its own adapter type before it shows rows.
     */
    public final ExpandableListView expandableListView;
    /**
     * FastScroller is a class of the app's utils package rather than a platform widget, so its
     * behaviour is whatever that class defines.
     */
    public final FastScroller fastscroller;
    public final LinearLayout flyerFirstTime;
    public final LinearLayout flyerOrientation;
    public final GridView gridViewHome;
    public final RecyclerView homeRecyclerView;
    public final ImageView ivAlphabet;
    public final ImageView ivPopularity;
    public final TextView menuContribute;
    public final TextView menuMoreApps;
    public final TextView menuSettings;
    public final TextView menuUser;
    /**
     * The NavigationView sits alongside the separate bottom navigation bar held above, so code
     * that handles navigation may need to update both.
     */
    public final NavigationView navView;
    public final LinearLayout navigationLayout;
    public final CircleButton nearby;
    public final LinearLayout optionsMenu;
    public final LinearLayout popularitySortingLayout;
    public final LinearLayout progressLayout;
    public final RelativeLayout recyclerLayout;
    public final RelativeLayout sortingLayout;
    public final TextView toolbarTitle;
    /**
     * Declared as a plain View, so the layout element may be any view class and only View methods
     * are reachable without a cast.
     */
    public final View transparentView;
    public final TextView tvAlphabet;
    public final TextView tvPopularity;

    /**
     * The view parameters must follow this exact order. Eight of them are LinearLayouts and seven
     * are TextViews, so two swapped arguments of the same type still compile but bind the wrong
     * view.
     */
    protected ZipReaders(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout adViewLayout, LinearLayout alphabetSortingLayout, BottomNavigationView bottomNav, RelativeLayout contentFrame, Toolbar customToolbar, DrawerLayout drawerLayout, ExpandableListView expandableListView, FastScroller fastscroller, LinearLayout flyerFirstTime, LinearLayout flyerOrientation, GridView gridViewHome, RecyclerView homeRecyclerView, ImageView ivAlphabet, ImageView ivPopularity, TextView menuContribute, TextView menuMoreApps, TextView menuSettings, TextView menuUser, NavigationView navView, LinearLayout navigationLayout, CircleButton nearby, LinearLayout optionsMenu, LinearLayout popularitySortingLayout, LinearLayout progressLayout, RelativeLayout recyclerLayout, RelativeLayout sortingLayout, TextView toolbarTitle, View transparentView, TextView tvAlphabet, TextView tvPopularity) {
        // The base constructor runs before the fields are set, as Java requires, and receives the
        // root and the local field count.
        super(_bindingComponent, _root, _localFieldCount);
        this.adViewLayout = adViewLayout;
        this.alphabetSortingLayout = alphabetSortingLayout;
        this.bottomNav = bottomNav;
        this.contentFrame = contentFrame;
        this.customToolbar = customToolbar;
        this.drawerLayout = drawerLayout;
        this.expandableListView = expandableListView;
        this.fastscroller = fastscroller;
        this.flyerFirstTime = flyerFirstTime;
        this.flyerOrientation = flyerOrientation;
        this.gridViewHome = gridViewHome;
        this.homeRecyclerView = homeRecyclerView;
        this.ivAlphabet = ivAlphabet;
        this.ivPopularity = ivPopularity;
        this.menuContribute = menuContribute;
        this.menuMoreApps = menuMoreApps;
        this.menuSettings = menuSettings;
        this.menuUser = menuUser;
        this.navView = navView;
        this.navigationLayout = navigationLayout;
        this.nearby = nearby;
        this.optionsMenu = optionsMenu;
        this.popularitySortingLayout = popularitySortingLayout;
        this.progressLayout = progressLayout;
        this.recyclerLayout = recyclerLayout;
        this.sortingLayout = sortingLayout;
        this.toolbarTitle = toolbarTitle;
        this.transparentView = transparentView;
        this.tvAlphabet = tvAlphabet;
        this.tvPopularity = tvPopularity;
    }

    /** The layout declares no variables. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false for every id tells the framework this layout has no such variable, so
        // the value passed in is ignored.
        return false;
    }

    /** The layout observes no fields. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false for every field id means no observable change ever schedules a rebinding
        // of this layout.
        return false;
    }
}
