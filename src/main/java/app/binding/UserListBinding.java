/*
 * Binds the user list screen, which has a toolbar, a progress area, a RecyclerView, an empty-state
 * text and an ad layout. Each view is cast from the mapped array and passed to the superclass. The
 * constructor then clears the root tag, calls r(root) and marks the binding dirty through s(). g()
 * and k() clear and test that flag under the instance lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.russia.R;

public class UserListBinding extends ActivityUserBinding {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        VIEW_IDS.put(R.id.custom_toolbar, 1);
        VIEW_IDS.put(R.id.toolbar_title, 2);
        VIEW_IDS.put(R.id.rr_sub_main_layout, 3);
        VIEW_IDS.put(R.id.progress_layout, 4);
        VIEW_IDS.put(R.id.progress_bar, 5);
        VIEW_IDS.put(R.id.userRecycler, 6);
        VIEW_IDS.put(R.id.emptxt, 7);
        VIEW_IDS.put(R.id.adViewLayout, 8);
    }
    private long dirtyFlags = -1;

    public UserListBinding(DataBindingComponent bindingComponent, View root) {
        // Nine slots: slot 0 for the root and slots 1 to 8 for the ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, VIEW_IDS));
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
            // Both the initial -1 and the 1 set by s() count as pending.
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
    }private UserListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // In the superclass parameter order, the first argument is slot 8 (adViewLayout), the root
        // from slot 0 is fourth, and slot 6 (userRecycler) is last.
        super(bindingComponent, root, 0, (LinearLayout) bindings[8],(Toolbar) bindings[1],(TextView) bindings[7],(RelativeLayout) bindings[0],(ProgressBar) bindings[5],(LinearLayout) bindings[4],(RelativeLayout) bindings[3],(TextView) bindings[2],(RecyclerView) bindings[6]);
        rootLayout.setTag(null);
        r(root);
        // s() is called last, so the dirty flag is set only after the views are in place.
        s();
    }
}
