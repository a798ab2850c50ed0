package binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import app.binding.ShortNamedBinding;

/**
 * Binding of layout splash_screen as SplashScreen knows it. app.binding.ActivityProgressBinding
 * extends it, so the binding that DataBindingUtil returns for the layout is one of these.
 */
public abstract class SplashScreenBinding extends ShortNamedBinding {

    public final ProgressBar progressBar;
    public final RelativeLayout rootLayout;

    protected SplashScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar progressBar, RelativeLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
    }
}
