package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import binding.SplashScreenBinding;

/**
 * Binding of layout splash_screen under the name ProgressBinding extends; the views are kept in
 * binding.SplashScreenBinding.
 */
public abstract class ActivityProgressBinding extends SplashScreenBinding {

    protected ActivityProgressBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar progressBar, RelativeLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount, progressBar, rootLayout);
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
