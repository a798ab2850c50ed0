package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;

/**
 * Binding of layout user_activity_feedback_edit (edit a review). The fields keep the short names
 * its callers use: v cancel, w card, x review text, y image, z name, A main layout, B rating bar,
 * C submit. ReviewEditBinding is the implementation.
 */
public abstract class ActivityFeedbackBinding extends ShortNamedBinding {

    public final TextView v;
    public final CardView w;
    public final EditText x;
    public final ImageView y;
    public final TextView z;
    public final LinearLayout A;
    public final RatingBar B;
    public final TextView C;

    protected ActivityFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView v, CardView w, EditText x, ImageView y, TextView z, LinearLayout A, RatingBar B, TextView C) {
        super(_bindingComponent, _root, _localFieldCount);
        this.v = v;
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        this.A = A;
        this.B = B;
        this.C = C;
    }
}
