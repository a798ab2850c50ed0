/*
 * Holds the views of the account-deletion dialog as public final fields, each set once by the
 * constructor. A subclass supplies the views, and the binding component, root and local field
 * count go on to ShortNamedBinding.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Binding of layout dialog_user_delete_account. AccountDeleteBinding is the implementation.
 */
public abstract class ActivityAccountDeleteBinding extends ShortNamedBinding {

    public final Button btnCancel;
    public final Button btnDeleteAccount;
    public final Button btnLogout;
    public final TextView linkTitle;
    public final RelativeLayout rootLayout;

    /**
     * All three buttons share the type Button, so passing them in the wrong order still compiles.
     */
    protected ActivityAccountDeleteBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnCancel, Button btnDeleteAccount, Button btnLogout, TextView linkTitle, RelativeLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnDeleteAccount = btnDeleteAccount;
        this.btnLogout = btnLogout;
        this.linkTitle = linkTitle;
        this.rootLayout = rootLayout;
    }
}
