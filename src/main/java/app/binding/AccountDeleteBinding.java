/*
 * Turns the inflated account-deletion screen into typed view references. The public constructor
 * gathers the views into a five-slot array by id. The private constructor casts each slot and
 * passes them to the superclass, then runs r(root) and s(). The only state is dirtyFlags, which is
 * guarded by the instance lock: s() sets it, g() clears it and k() reports it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.russia.R;

public class AccountDeleteBinding extends ActivityAccountDeleteBinding {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        VIEW_IDS.put(R.id.link_title, 1);
        VIEW_IDS.put(R.id.btn_logout, 2);
        VIEW_IDS.put(R.id.btn_delete_account, 3);
        VIEW_IDS.put(R.id.btn_cancel, 4);
    }
    private long dirtyFlags = -1;

    public AccountDeleteBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots: slot 0 holds the root and slots 1 to 4 hold the four ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEW_IDS));
    }

    @Override
    protected void g() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean k() {
        synchronized (this) {
            // Any nonzero value counts as pending, including the initial -1.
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
        q();
    }private AccountDeleteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order, so the first one is
        // slot 4 (btn_cancel).
        super(bindingComponent, root, 0, (Button) bindings[4],(Button) bindings[3],(Button) bindings[2],(TextView) bindings[1],(RelativeLayout) bindings[0]);
        rootLayout.setTag(null);
        r(root);
        s();
    }
}
