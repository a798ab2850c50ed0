/*
 * Binds the review editing screen. The gathered views include the entity name and image, a rating
 * bar, an editable description, and cancel and submit controls. These are cast and passed to the
 * superclass, while the root LinearLayout is kept in this class's own field. The constructor ends
 * with s(), which marks the binding dirty and calls q(). g() and k() clear and test the same flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.russia.R;

public class ReviewEditBinding extends ActivityFeedbackBinding {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        VIEW_IDS.put(R.id.main_layout, 1);
        VIEW_IDS.put(R.id.entity_name, 2);
        VIEW_IDS.put(R.id.card_layout, 3);
        VIEW_IDS.put(R.id.entity_image, 4);
        VIEW_IDS.put(R.id.rateBar, 5);
        VIEW_IDS.put(R.id.description, 6);
        VIEW_IDS.put(R.id.cancel_edit, 7);
        VIEW_IDS.put(R.id.submit, 8);
    }
    private final LinearLayout mboundView0;
    private long dirtyFlags = -1;

    public ReviewEditBinding(DataBindingComponent bindingComponent, View root) {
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
            // A nonzero value, whether the initial -1 or the 1 set by s(), means the binding is
            // still pending.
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
    }private ReviewEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order. The first is slot 7 (cancel_edit) as a
        // TextView, slot 6 (description) is an EditText and slot 3 (card_layout) is a CardView.
        // Each cast must match the layout's class.
        super(bindingComponent, root, 0, (TextView) bindings[7],(CardView) bindings[3],(EditText) bindings[6],(ImageView) bindings[4],(TextView) bindings[2],(LinearLayout) bindings[1],(RatingBar) bindings[5],(TextView) bindings[8]);
        // Slot 0 is not passed to the superclass; it is cast to LinearLayout and held here.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        r(root);
        s();
    }
}
