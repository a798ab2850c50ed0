/*
 * Connects the search screen layout to the views its ActivityGlobalSearchNewBinding superclass
 * expects. mapBindings fills a 15-slot array in which slot 0 is the root RelativeLayout and slots
 * 1 to 14 hold the views listed in viewIds. The private constructor casts slots 1 to 14 into the
 * superclass's parameter order and keeps the root itself. No expressions are bound, so the dirty
 * flag only records whether a rebind is pending.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;
import com.seltavik.cg.utils.FastScroller;

public class CategoryListBinding extends ActivityGlobalSearchNewBinding {

    private static final SparseIntArray viewIds;
    private long dirtyFlags;
    private final RelativeLayout rootLayout;

    static {
        // Maps each view id to its slot in the array mapBindings returns; slot 0 is reserved for
        // the root.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.custom_toolbar, 1);
        viewIds.put(R.id.toolbar_title, 2);
        viewIds.put(R.id.searchLayout, 3);
        viewIds.put(R.id.ll_cat_subcat, 4);
        viewIds.put(R.id.selectCat, 5);
        viewIds.put(R.id.llSubcat, 6);
        viewIds.put(R.id.selectSubCat, 7);
        viewIds.put(R.id.searchView, 8);
        viewIds.put(R.id.pb_start, 9);
        viewIds.put(R.id.txtEmptyData, 10);
        viewIds.put(R.id.recycler_view, 11);
        viewIds.put(R.id.progress_bar, 12);
        viewIds.put(R.id.fastscroller, 13);
        viewIds.put(R.id.adViewLayout, 14);
    }

    public CategoryListBinding(DataBindingComponent bindingComponent, View root) {
        // The 15 slots are the 14 mapped ids plus the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, viewIds));
    }

    private CategoryListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments must follow the superclass constructor's order; a slot of the wrong type fails
        // its cast.
        super(bindingComponent, root, 0, (LinearLayout) bindings[14],
                (Toolbar) bindings[1],
                (FastScroller) bindings[13],
                (LinearLayout) bindings[4],
                (LinearLayout) bindings[6],
                (ProgressBar) bindings[9],
                (ProgressBar) bindings[12],
                (RecyclerView) bindings[11],
                (LinearLayout) bindings[3],
                (SearchView) bindings[8],
                (Spinner) bindings[5],
                (Spinner) bindings[7],
                (TextView) bindings[2],
                (TextView) bindings[10]);

        // All bits are set here, then invalidateAll below replaces the value with 1.
        this.dirtyFlags = -1L;
        RelativeLayout relativeLayout = (RelativeLayout) bindings[0];
        this.rootLayout = relativeLayout;
        this.rootLayout.setTag(null);
        // Tags the root view with this binding so the binding can be found from the view.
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
            return this.dirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to apply; clearing the flag makes hasPendingBindings return false.
            this.dirtyFlags = 0;
        }
    }
}
