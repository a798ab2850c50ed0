/*
 * Maps the progress screen's root layout and its single ProgressBar, then calls s(). s() sets
 * dirtyFlags and calls q(). g() resets the flag, and k() reports whether it is nonzero.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.russia.R;

public class ProgressBinding extends ActivityProgressBinding {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        VIEW_IDS.put(R.id.progressBar, 1);
    }
    private long dirtyFlags = -1;

    public ProgressBinding(DataBindingComponent bindingComponent, View root) {
        // Two slots: slot 0 is the root RelativeLayout and slot 1 is progressBar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, VIEW_IDS));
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
    }private ProgressBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 comes first and slot 0 last, matching the superclass parameter order.
        super(bindingComponent, root, 0, (ProgressBar) bindings[1],(RelativeLayout) bindings[0]);
        rootLayout.setTag(null);
        r(root);
        s();
    }
}
