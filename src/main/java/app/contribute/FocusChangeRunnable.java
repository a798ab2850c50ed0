package app.contribute;

import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;

/** Opens the suggestion list of a field that got the focus, or closes it when the focus left. */
public class FocusChangeRunnable implements Runnable {

    private final boolean hasFocus;
    private final ExtendedAutoCompleteTextView textView;

    public FocusChangeRunnable(boolean hasFocus, ExtendedAutoCompleteTextView textView) {
        this.hasFocus = hasFocus;
        this.textView = textView;
    }

    @Override
    public void run() {
        if (hasFocus) {
            textView.showDropDown();
        } else {
            textView.dismissDropDown();
        }
    }
}
