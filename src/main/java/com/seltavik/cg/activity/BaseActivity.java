package com.seltavik.cg.activity;

import android.graphics.Bitmap;

/**
 * Base of the recipe and route detail screens. They are drawer screens like the others (toolbar,
 * banner, login dialog, prefsEditor, currentUser, the post-login work), and add the round user
 * photo of their review strip.
 */
public class BaseActivity extends NavDrawerActivity {

    /**
     * Crops the bitmap to a circle, as used for the user photo next to a review.
     */
    public Bitmap makeCircleBitmap(Bitmap bitmap) {
        return getCircularBitmap(bitmap);
    }
}
