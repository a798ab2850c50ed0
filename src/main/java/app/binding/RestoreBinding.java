/*
 * Connects the premium purchase and restore screen layout to its ActivityPremiumBinding
 * superclass. mapBindings fills 15 slots: slot 0 is the root RelativeLayout, kept in rootLayout,
 * and slots 1 to 14 are the views in viewIds. The private constructor casts those 14 slots into
 * the superclass's parameter order. No expressions are bound, so the dirty flag only records
 * whether a rebind is pending.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.russia.R;

public class RestoreBinding extends ActivityPremiumBinding {

    private static final SparseIntArray viewIds;
    private long dirtyFlags;

    private final RelativeLayout rootLayout;

    static {
        // Maps each view id to its slot in the array from mapBindings; slot 0 is left for the
        // root.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.custom_toolbar, 1);
        viewIds.put(R.id.toolbar_title, 2);
        viewIds.put(R.id.restore_layout, 3);
        viewIds.put(R.id.restore_text, 4);
        viewIds.put(R.id.restore_icon, 5);
        viewIds.put(R.id.cardLayout, 6);
        viewIds.put(R.id.entity_name, 7);
        viewIds.put(R.id.fullPremium_layout, 8);
        viewIds.put(R.id.entity_icon_premium, 9);
        viewIds.put(R.id.entity_description, 10);
        viewIds.put(R.id.price, 11);
        viewIds.put(R.id.iv_purchase, 12);
        viewIds.put(R.id.iv_transparent, 13);
        viewIds.put(R.id.progressBar, 14);
    }

    public RestoreBinding(DataBindingComponent bindingComponent, View root) {
        // The 15 slots are the 14 mapped ids plus the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, viewIds));
    }

    private RestoreBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order; for example, cardLayout in slot 6 comes
        // first and toolbar_title in slot 2 comes last.
        super(bindingComponent, root, 0, (CardView) bindings[6], (Toolbar) bindings[1],
                (TextView) bindings[10], (ImageView) bindings[9], (TextView) bindings[7],
                (LinearLayout) bindings[8], (ImageView) bindings[12], (ImageView) bindings[13],
                (TextView) bindings[11], (ProgressBar) bindings[14], (ImageView) bindings[5],
                (RelativeLayout) bindings[3], (TextView) bindings[4], (TextView) bindings[2]);
        // All bits are set, then invalidateAll below replaces the value with 1.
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
