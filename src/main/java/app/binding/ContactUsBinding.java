/*
 * Gives the settings screen's views to callers as public final fields, each set once in the
 * constructor. The views cover account, premium, notification, info and support, and logout
 * sections. A subclass supplies every view, and the binding component, root and local field count
 * go on to ShortNamedBinding. Many fields share a type, so the constructor's argument order alone
 * decides which view lands in which field. Because the fields are final, a caller can change the
 * views' state but cannot replace a view.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

/**
 * Binding of layout contactus_layout (settings, info and account). SettingsBinding is the implementation.
 */
public abstract class ContactUsBinding extends ShortNamedBinding {

    /**
     * A LinearLayout, so its click is set on a layout and not on a Button.
     */
    public final LinearLayout deleteAccountButton;
    public final LinearLayout adViewLayout;
    public final LinearLayout premiumButton;
    /**
     * The four contactus TextViews are separate from disclaimerRow, faqRow, privacyRow and
     * termsRow, which are LinearLayouts.
     */
    public final TextView contactusDisclaimer;
    public final TextView contactusFaq;
    public final TextView contactusPrivacy;
    public final TextView contactusTerms;
    /**
     * A Toolbar, while toolbarTitle is a separate TextView.
     */
    public final Toolbar toolbarView;
    public final LinearLayout disclaimerRow;
    public final LinearLayout faqRow;
    public final LinearLayout flyerRow;
    /**
     * The ImageView icons ivAppSetting, faqIcon, ivInfo, ivLogout, ivUserIcon and premiumIcon are
     * all interchangeable by type.
     */
    public final ImageView ivAppSetting;
    public final ImageView faqIcon;
    public final ImageView ivInfo;
    public final ImageView ivLogout;
    public final ImageView ivUserIcon;
    public final LinearLayout llBottomLayout;
    public final LinearLayout llayout1;
    public final LinearLayout llayout2;
    /**
     * Declared as a RelativeLayout despite its prefix.
     */
    public final RelativeLayout llayoutInfo;
    /**
     * premiumBanner, premiumButton, premiumIcon and tvPremium are four separate views.
     */
    public final RelativeLayout premiumBanner;
    public final LinearLayout notificationHeading;
    public final LinearLayout termOfDayRow;
    public final LinearLayout privacyRow;
    public final ImageView premiumIcon;
    /**
     * accountButton and accountSection are both RelativeLayouts, so only the argument order keeps
     * them apart.
     */
    public final RelativeLayout accountButton;
    public final RelativeLayout accountSection;
    public final RelativeLayout rlayout1;
    public final RelativeLayout rllLogout;
    /**
     * The only two SwitchCompat views; they arrive next to each other, so swapping them would
     * compile.
     */
    public final SwitchCompat flyerSwitch;
    public final SwitchCompat termOfDaySwitch;
    public final LinearLayout termsRow;
    public final TextView toolbarTitle;
    public final TextView tvAccountControl;
    public final TextView tvAppSetting;
    public final TextView flyerDescription;
    public final TextView tvInfoSupport;
    public final TextView tvNotification;
    public final TextView tvPremium;
    /**
     * A TextView held separately from termOfDaySwitch and termOfDayRow.
     */
    public final TextView timeText;
    public final TextView tvUserSettings;
    public final TextView txtLogout;
    /**
     * These four plain Views have no more specific type; flyerSection is among them.
     */
    public final View viewAppSetting;
    public final View viewInfoAndSupport;
    public final View flyerSection;
    public final View viewUserSettings;

    /**
     * Arguments are assigned in declaration order; with many LinearLayouts, TextViews and
     * ImageViews, a reordering compiles but binds the wrong views.
     */
    protected ContactUsBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout deleteAccountButton, LinearLayout adViewLayout, LinearLayout premiumButton, TextView contactusDisclaimer, TextView contactusFaq, TextView contactusPrivacy, TextView contactusTerms, Toolbar toolbarView, LinearLayout disclaimerRow, LinearLayout faqRow, LinearLayout flyerRow, ImageView ivAppSetting, ImageView faqIcon, ImageView ivInfo, ImageView ivLogout, ImageView ivUserIcon, LinearLayout llBottomLayout, LinearLayout llayout1, LinearLayout llayout2, RelativeLayout llayoutInfo, RelativeLayout premiumBanner, LinearLayout notificationHeading, LinearLayout termOfDayRow, LinearLayout privacyRow, ImageView premiumIcon, RelativeLayout accountButton, RelativeLayout accountSection, RelativeLayout rlayout1, RelativeLayout rllLogout, SwitchCompat flyerSwitch, SwitchCompat termOfDaySwitch, LinearLayout termsRow, TextView toolbarTitle, TextView tvAccountControl, TextView tvAppSetting, TextView flyerDescription, TextView tvInfoSupport, TextView tvNotification, TextView tvPremium, TextView timeText, TextView tvUserSettings, TextView txtLogout, View viewAppSetting, View viewInfoAndSupport, View flyerSection, View viewUserSettings) {
        // Runs before any field is set, so the superclass constructor cannot see these fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteAccountButton = deleteAccountButton;
        this.adViewLayout = adViewLayout;
        this.premiumButton = premiumButton;
        this.contactusDisclaimer = contactusDisclaimer;
        this.contactusFaq = contactusFaq;
        this.contactusPrivacy = contactusPrivacy;
        this.contactusTerms = contactusTerms;
        this.toolbarView = toolbarView;
        this.disclaimerRow = disclaimerRow;
        this.faqRow = faqRow;
        this.flyerRow = flyerRow;
        this.ivAppSetting = ivAppSetting;
        this.faqIcon = faqIcon;
        this.ivInfo = ivInfo;
        this.ivLogout = ivLogout;
        this.ivUserIcon = ivUserIcon;
        this.llBottomLayout = llBottomLayout;
        this.llayout1 = llayout1;
        this.llayout2 = llayout2;
        this.llayoutInfo = llayoutInfo;
        this.premiumBanner = premiumBanner;
        this.notificationHeading = notificationHeading;
        this.termOfDayRow = termOfDayRow;
        this.privacyRow = privacyRow;
        this.premiumIcon = premiumIcon;
        this.accountButton = accountButton;
        this.accountSection = accountSection;
        this.rlayout1 = rlayout1;
        this.rllLogout = rllLogout;
        this.flyerSwitch = flyerSwitch;
        this.termOfDaySwitch = termOfDaySwitch;
        this.termsRow = termsRow;
        this.toolbarTitle = toolbarTitle;
        this.tvAccountControl = tvAccountControl;
        this.tvAppSetting = tvAppSetting;
        this.flyerDescription = flyerDescription;
        this.tvInfoSupport = tvInfoSupport;
        this.tvNotification = tvNotification;
        this.tvPremium = tvPremium;
        this.timeText = timeText;
        this.tvUserSettings = tvUserSettings;
        this.txtLogout = txtLogout;
        this.viewAppSetting = viewAppSetting;
        this.viewInfoAndSupport = viewInfoAndSupport;
        this.flyerSection = flyerSection;
        this.viewUserSettings = viewUserSettings;
    }
}
