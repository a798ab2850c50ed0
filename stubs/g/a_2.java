// Stand-in for androidx.appcompat.content.res.AppCompatResources under the name the app's shrunk
// build uses; it hands on to the served AppCompatResources.
package g;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public final class a_2 {

    private a_2() {
    }

    /** getDrawable(Context, int) */
    public static Drawable b(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
