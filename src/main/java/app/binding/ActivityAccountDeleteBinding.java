package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout dialog_user_delete_account. AccountDeleteBinding is the implementation.
 */
public abstract class ActivityAccountDeleteBinding extends ViewDataBinding {

    public final Button btnCancel;
    public final Button btnDeleteAccount;
    public final Button btnLogout;
    public final TextView linkTitle;
    public final RelativeLayout rootLayout;

    protected ActivityAccountDeleteBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnCancel, Button btnDeleteAccount, Button btnLogout, TextView linkTitle, RelativeLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnDeleteAccount = btnDeleteAccount;
        this.btnLogout = btnLogout;
        this.linkTitle = linkTitle;
        this.rootLayout = rootLayout;
    }

    /** executeBindings, under the short name the subclass implements. */
    protected abstract void g();

    /** hasPendingBindings, under the short name the subclass implements. */
    public abstract boolean k();

    /** invalidateAll, under the short name the subclass implements. */
    public abstract void s();

    /** requestRebind, under the short name the subclass calls. */
    protected void q() {
        requestRebind();
    }

    /** setRootTag, under the short name the subclass calls. */
    protected void r(View root) {
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
        g();
    }

    @Override
    public boolean hasPendingBindings() {
        return k();
    }

    @Override
    public void invalidateAll() {
        s();
    }

    /** The layout declares no variables. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /** The layout observes no fields. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
