/*
 * Gives the search screen's views to callers as public final fields, assigned once in the
 * constructor from arguments a subclass supplies. The class extends ViewDataBinding directly and
 * overrides its variable and field-change hooks so that they always return false. As a result,
 * data binding never stores a variable in it or rebinds it after a change. Callers reach the list,
 * spinners, progress bars and empty view only through these fields.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.seltavik.cg.utils.FastScroller;

/**
 * Binding of layout activity_global_search_new (search screen). CategoryListBinding is the implementation.
 */
public abstract class ActivityGlobalSearchNewBinding extends ViewDataBinding {

    public final LinearLayout adViewLayout;
    public final Toolbar toolbar;
    public final FastScroller fastScroller;
    public final LinearLayout categoryLayout;
    public final LinearLayout subcategoryLayout;
    /**
     * There are two ProgressBars, and only their position in the constructor arguments decides
     * which one is which.
     */
    public final ProgressBar searchProgress;
    public final ProgressBar loadMoreProgress;
    public final RecyclerView recyclerView;
    public final LinearLayout searchLayout;
    public final SearchView searchView;
    /**
     * Both category Spinners share a type, so their argument order matters just as much.
     */
    public final Spinner categorySpinner;
    public final Spinner subcategorySpinner;
    public final TextView toolbarTitle;
    public final TextView emptyView;

    /**
     * Arguments are assigned in declaration order; views of the same type can be swapped without
     * any compile error.
     */
    protected ActivityGlobalSearchNewBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout adViewLayout, Toolbar toolbar, FastScroller fastScroller, LinearLayout categoryLayout, LinearLayout subcategoryLayout, ProgressBar searchProgress, ProgressBar loadMoreProgress, RecyclerView recyclerView, LinearLayout searchLayout, SearchView searchView, Spinner categorySpinner, Spinner subcategorySpinner, TextView toolbarTitle, TextView emptyView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adViewLayout = adViewLayout;
        this.toolbar = toolbar;
        this.fastScroller = fastScroller;
        this.categoryLayout = categoryLayout;
        this.subcategoryLayout = subcategoryLayout;
        this.searchProgress = searchProgress;
        this.loadMoreProgress = loadMoreProgress;
        this.recyclerView = recyclerView;
        this.searchLayout = searchLayout;
        this.searchView = searchView;
        this.categorySpinner = categorySpinner;
        this.subcategorySpinner = subcategorySpinner;
        this.toolbarTitle = toolbarTitle;
        this.emptyView = emptyView;
    }

    /** The layout declares no variables. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the binding framework that the variable was not taken, whatever
        // the id.
        return false;
    }

    /** The layout observes no fields. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means that no observed change ever asks for a rebind.
        return false;
    }
}
