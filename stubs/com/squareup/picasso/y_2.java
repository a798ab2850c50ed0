// Stand-in for com.squareup.picasso.Target under the name the app's shrunk build uses; it is a
// served Picasso Target whose calls go to the app's a/b/c.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface y_2 extends Target {

    /** onBitmapFailed(Exception, Drawable) */
    void a(Exception e, Drawable errorDrawable);

    /** onPrepareLoad(Drawable) */
    void b(Drawable placeHolderDrawable);

    /** onBitmapLoaded(Bitmap, Picasso.LoadedFrom) */
    void c(Bitmap bitmap, q_2.e_2 from);

    @Override
    default void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        c(bitmap, q_2.e_2.valueOf(from.name()));
    }

    @Override
    default void onBitmapFailed(Exception e, Drawable errorDrawable) {
        a(e, errorDrawable);
    }

    @Override
    default void onPrepareLoad(Drawable placeHolderDrawable) {
        b(placeHolderDrawable);
    }
}
