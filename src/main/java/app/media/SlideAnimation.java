package app.media;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Slides a panel open or shut by animating its layout size from (fromWidth, fromHeight) to
 * (toWidth, toHeight). A width pair of 0 and 0 leaves the width alone, so (0, 600, 0, 300) only
 * shrinks the height from 600 to 300 px. Opening (expand true) decelerates into place; closing
 * accelerates away.
 */
public class SlideAnimation extends Animation {

    private final View view;
    private final float fromWidth;
    private final float fromHeight;
    private final float toWidth;
    private final float toHeight;

    public SlideAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight, boolean expand) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
        setInterpolator(expand ? new DecelerateInterpolator() : new AccelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        if (fromWidth != 0 || toWidth != 0) {
            params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
