/*
 * Connects the detail screen layout to its MapDetailBinding superclass. mapBindings collects 25
 * slots: slot 0 is the root and slots 1 to 24 are the views in viewIds. The private constructor
 * casts every slot, including the root, into the superclass constructor's order. No expressions
 * are bound, so the dirty flag only tracks whether a rebind is pending.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.russia.R;
import com.seltavik.cg.widgets.CircleButton;

public class DetailBinding extends MapDetailBinding {

    private static final SparseIntArray viewIds;
    private long dirtyFlags;

    static {
        // Slot numbers need not follow the layout's view order; the constructor reorders them for
        // the superclass.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.custom_toolbar, 1);
        viewIds.put(R.id.toolbar_title, 2);
        viewIds.put(R.id.share_layout, 3);
        viewIds.put(R.id.share_image_view, 4);
        viewIds.put(R.id.share_text, 5);
        viewIds.put(R.id.mapLayout, 6);
        viewIds.put(R.id.goto_google_map, 7);
        viewIds.put(R.id.createEt, 8);
        viewIds.put(R.id.btn_goto_map, 9);
        viewIds.put(R.id.detailLayout, 10);
        viewIds.put(R.id.rr_card_entity_name_image, 11);
        viewIds.put(R.id.card_entity_name_image, 12);
        viewIds.put(R.id.rr_entity_name_image, 13);
        viewIds.put(R.id.iv_entity_image, 14);
        viewIds.put(R.id.rr_entity_name, 15);
        viewIds.put(R.id.tv_entity_name, 16);
        viewIds.put(R.id.rr_share_edubank, 17);
        viewIds.put(R.id.write_review, 18);
        viewIds.put(R.id.iv_eduBank, 19);
        viewIds.put(R.id.termDetaillist, 20);
        viewIds.put(R.id.fact_layout, 21);
        viewIds.put(R.id.fact_image, 22);
        viewIds.put(R.id.ad_separator, 23);
        viewIds.put(R.id.adViewLayout, 24);
    }

    public DetailBinding(DataBindingComponent bindingComponent, View root) {
        // The 25 slots are the 24 mapped ids plus the root in slot 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, null, viewIds));
    }

    private DetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not the slot order. Slot 0, the root
        // RelativeLayout, is the thirteenth view argument, and slot 23 is passed as a plain View.
        super(bindingComponent, root, 0, (View) bindings[23],
                (LinearLayout) bindings[24],
                (Button) bindings[9],
                (CardView) bindings[12],
                (ImageView) bindings[8],
                (Toolbar) bindings[1],
                (RelativeLayout) bindings[10],
                (ImageView) bindings[22],
                (RelativeLayout) bindings[21],
                (CircleButton) bindings[7],
                (ImageView) bindings[19],
                (ImageView) bindings[14],
                (RelativeLayout) bindings[0],
                (RelativeLayout) bindings[6],
                (RelativeLayout) bindings[11],
                (RelativeLayout) bindings[15],
                (RelativeLayout) bindings[13],
                (RelativeLayout) bindings[17],
                (ImageView) bindings[4],
                (LinearLayout) bindings[3],
                (TextView) bindings[5],
                (ExpandableListView) bindings[20],
                (TextView) bindings[2],
                (TextView) bindings[16],
                (ImageView) bindings[18]);
        // All bits are set, but invalidateAll below replaces the value with 1.
        this.dirtyFlags = -1L;
        // rootLayout is not declared here, so it is a superclass field. Its tag is cleared before
        // setRootTag attaches this binding to the root.
        rootLayout.setTag(null);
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
            // Guarded by this object's lock, like every write to dirtyFlags.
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
