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
}
