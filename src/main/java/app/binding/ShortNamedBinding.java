package app.binding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the binding classes whose implementations (app.binding.*) use the short member names:
 * maps them onto ViewDataBinding's own members. The layouts declare no variables and observe no fields.
 */
public abstract class ShortNamedBinding extends ViewDataBinding {

    protected ShortNamedBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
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

    /** No variables. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /** No observed fields. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
