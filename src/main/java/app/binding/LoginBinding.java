/*
 * Casts the login screen's 28 gathered views to their widget types and hands them to the
 * superclass. The root LinearLayout is kept in a field of this class. The constructor ends by
 * calling s(). s() marks the binding dirty and then calls q(). g() clears the flag, and k()
 * reports whether it is nonzero.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.russia.R;

public class LoginBinding extends ActivityLoginBinding {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        VIEW_IDS.put(R.id.login_skip_ll, 1);
        VIEW_IDS.put(R.id.login_skip, 2);
        VIEW_IDS.put(R.id.main_parent_layout, 3);
        VIEW_IDS.put(R.id.food_icon, 4);
        VIEW_IDS.put(R.id.welcome_title1_ll, 5);
        VIEW_IDS.put(R.id.tv_welcome_note, 6);
        VIEW_IDS.put(R.id.welcome_title1, 7);
        VIEW_IDS.put(R.id.tv_dummy_text, 8);
        VIEW_IDS.put(R.id.scroll_view, 9);
        VIEW_IDS.put(R.id.login_layout, 10);
        VIEW_IDS.put(R.id.ll_login, 11);
        VIEW_IDS.put(R.id.button_login_now, 12);
        VIEW_IDS.put(R.id.button_create_account, 13);
        VIEW_IDS.put(R.id.or_ll, 14);
        VIEW_IDS.put(R.id.tv_or, 15);
        VIEW_IDS.put(R.id.button_guest_login, 16);
        VIEW_IDS.put(R.id.ll_sync_layout, 17);
        VIEW_IDS.put(R.id.review_layout, 18);
        VIEW_IDS.put(R.id.tv_sync_review, 19);
        VIEW_IDS.put(R.id.pb_reviews, 20);
        VIEW_IDS.put(R.id.iv_reviews_synced, 21);
        VIEW_IDS.put(R.id.edubank_layout, 22);
        VIEW_IDS.put(R.id.tv_sync_edubank, 23);
        VIEW_IDS.put(R.id.pb_edubank, 24);
        VIEW_IDS.put(R.id.iv_edubank_synced, 25);
        VIEW_IDS.put(R.id.pb_guest_login_sync, 26);
        VIEW_IDS.put(R.id.separator, 27);
    }
    private final LinearLayout mboundView0;
    /**
     * The flag starts at -1, so k() already returns true before the constructor's s() runs.
     */
    private long dirtyFlags = -1;

    public LoginBinding(DataBindingComponent bindingComponent, View root) {
        // 28 slots: the 27 ids above fill slots 1 to 27, and slot 0 is left for the root, which
        // the private constructor reads as a LinearLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, null, VIEW_IDS));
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
            // Both -1 and the 1 set by s() count as pending; only g() brings the flag back to
            // zero.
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
        // q() runs after the lock has been released, not while this binding is held.
        q();
    }private LoginBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order rather than slot order.
        // The first one is slot 13 (button_create_account) and the last is slot 5
        // (welcome_title1_ll). Each cast must match that view's class in the layout, or
        // construction throws a ClassCastException.
        super(bindingComponent, root, 0, (Button) bindings[13],(Button) bindings[16],(Button) bindings[12],(RelativeLayout) bindings[22],(ImageView) bindings[4],(ImageView) bindings[25],(ImageView) bindings[21],(LinearLayout) bindings[11],(RelativeLayout) bindings[17],(RelativeLayout) bindings[10],(TextView) bindings[2],(RelativeLayout) bindings[1],(RelativeLayout) bindings[3],(LinearLayout) bindings[14],(ProgressBar) bindings[24],(ProgressBar) bindings[26],(ProgressBar) bindings[20],(RelativeLayout) bindings[18],(ScrollView) bindings[9],(View) bindings[27],(TextView) bindings[8],(TextView) bindings[15],(TextView) bindings[23],(TextView) bindings[19],(TextView) bindings[6],(TextView) bindings[7],(RelativeLayout) bindings[5]);
        // Unlike bindings that pass slot 0 to the superclass, this one keeps the root in its own
        // field and clears its tag there.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        r(root);
        s();
    }
}
