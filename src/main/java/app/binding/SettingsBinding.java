/*
 * Binds the settings screen. It covers the toolbar, the premium entry, the notification and flyer
 * switches, the info and support links, account control and logout. The public constructor gathers
 * 47 views by id. The private constructor casts them in the superclass parameter order, keeps the
 * root RelativeLayout in its own field and finishes with r(root) and s(). All access to dirtyFlags
 * happens under the instance lock: s() sets it, g() clears it and k() reads it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.russia.R;

public class SettingsBinding extends ContactUsBinding {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        VIEW_IDS.put(R.id.custom_toolbar, 1);
        VIEW_IDS.put(R.id.toolbar_title, 2);
        VIEW_IDS.put(R.id.rlayout1, 3);
        VIEW_IDS.put(R.id.llayout_premium, 4);
        VIEW_IDS.put(R.id.iv_app_setting, 5);
        VIEW_IDS.put(R.id.tv_app_setting, 6);
        VIEW_IDS.put(R.id.view_app_setting, 7);
        VIEW_IDS.put(R.id.bePro_layout, 8);
        VIEW_IDS.put(R.id.premium_icon, 9);
        VIEW_IDS.put(R.id.tv_premium, 10);
        VIEW_IDS.put(R.id.notification_heading, 11);
        VIEW_IDS.put(R.id.view_notification, 12);
        VIEW_IDS.put(R.id.notification_layout, 13);
        VIEW_IDS.put(R.id.tv_notification, 14);
        VIEW_IDS.put(R.id.tv_time_notification, 15);
        VIEW_IDS.put(R.id.switch_notification, 16);
        VIEW_IDS.put(R.id.flyer_layout, 17);
        VIEW_IDS.put(R.id.tv_flyer, 18);
        VIEW_IDS.put(R.id.switch_flyer, 19);
        VIEW_IDS.put(R.id.llayout_info, 20);
        VIEW_IDS.put(R.id.iv_info, 21);
        VIEW_IDS.put(R.id.tv_info_support, 22);
        VIEW_IDS.put(R.id.view_info_and_support, 23);
        VIEW_IDS.put(R.id.llayout1, 24);
        VIEW_IDS.put(R.id.policy_layout, 25);
        VIEW_IDS.put(R.id.contactus_privacy, 26);
        VIEW_IDS.put(R.id.termsCondition_layout, 27);
        VIEW_IDS.put(R.id.contactus_terms, 28);
        VIEW_IDS.put(R.id.disclaimer_layout, 29);
        VIEW_IDS.put(R.id.contactus_disclaimer, 30);
        VIEW_IDS.put(R.id.faq_layout, 31);
        VIEW_IDS.put(R.id.iv_faq, 32);
        VIEW_IDS.put(R.id.contactus_faq, 33);
        VIEW_IDS.put(R.id.rl_user_settings, 34);
        VIEW_IDS.put(R.id.iv_user_icon, 35);
        VIEW_IDS.put(R.id.tv_user_settings, 36);
        VIEW_IDS.put(R.id.view_user_settings, 37);
        VIEW_IDS.put(R.id.llayout2, 38);
        VIEW_IDS.put(R.id.account_control_layout, 39);
        VIEW_IDS.put(R.id.tv_account_control, 40);
        VIEW_IDS.put(R.id.ll_bottom_layout, 41);
        VIEW_IDS.put(R.id.rl_logout, 42);
        VIEW_IDS.put(R.id.rll_logout, 43);
        VIEW_IDS.put(R.id.iv_logout, 44);
        VIEW_IDS.put(R.id.txt_logout, 45);
        // adViewLayout takes the highest index, 46, which is why the array below has 47 slots.
        VIEW_IDS.put(R.id.adViewLayout, 46);
    }
    private final RelativeLayout mboundView0;
    /**
     * The flag starts at -1, so k() reports pending work even before the constructor calls s().
     */
    private long dirtyFlags = -1;

    public SettingsBinding(DataBindingComponent bindingComponent, View root) {
        // 47 slots: the 46 mapped ids fill slots 1 to 46, and slot 0 is the root that the private
        // constructor casts to RelativeLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 47, null, VIEW_IDS));
    }

    @Override
    protected void g() {
        synchronized (this) {
            // The flag is reset under the same lock that k() and s() use.
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean k() {
        synchronized (this) {
            // A nonzero value of any size, including -1, counts as pending.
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
        // q() is invoked after the lock is released.
        q();
    }private SettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order is the superclass's, not slot order. The first argument is slot 39
        // (account_control_layout). Slots 19 (switch_flyer) and 16 (switch_notification) are
        // passed as SwitchCompat. The last four arguments are plain Views from slots 7, 23, 12 and
        // 37. A cast that disagrees with the layout throws a ClassCastException.
        super(bindingComponent, root, 0, (LinearLayout) bindings[39],(LinearLayout) bindings[46],(LinearLayout) bindings[8],(TextView) bindings[30],(TextView) bindings[33],(TextView) bindings[26],(TextView) bindings[28],(Toolbar) bindings[1],(LinearLayout) bindings[29],(LinearLayout) bindings[31],(LinearLayout) bindings[17],(ImageView) bindings[5],(ImageView) bindings[32],(ImageView) bindings[21],(ImageView) bindings[44],(ImageView) bindings[35],(LinearLayout) bindings[41],(LinearLayout) bindings[24],(LinearLayout) bindings[38],(RelativeLayout) bindings[20],(RelativeLayout) bindings[4],(LinearLayout) bindings[11],(LinearLayout) bindings[13],(LinearLayout) bindings[25],(ImageView) bindings[9],(RelativeLayout) bindings[42],(RelativeLayout) bindings[34],(RelativeLayout) bindings[3],(RelativeLayout) bindings[43],(SwitchCompat) bindings[19],(SwitchCompat) bindings[16],(LinearLayout) bindings[27],(TextView) bindings[2],(TextView) bindings[40],(TextView) bindings[6],(TextView) bindings[18],(TextView) bindings[22],(TextView) bindings[14],(TextView) bindings[10],(TextView) bindings[15],(TextView) bindings[36],(TextView) bindings[45],(View) bindings[7],(View) bindings[23],(View) bindings[12],(View) bindings[37]);
        // The root is not among the superclass arguments; it is cast to RelativeLayout, kept here
        // and has its tag cleared.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        r(root);
        // s() runs only after every view reference has been set.
        s();
    }
}
