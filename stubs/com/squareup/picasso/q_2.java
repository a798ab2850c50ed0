// Stand-in for com.squareup.picasso.Picasso under the name the app's shrunk build uses; it hands
// on to the served Picasso 2.8.
package com.squareup.picasso;

import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

public final class q_2 {

    /** Picasso.LoadedFrom */
    public enum e_2 {
        MEMORY,
        DISK,
        NETWORK
    }

    private final Picasso picasso;

    private q_2(Picasso picasso) {
        this.picasso = picasso;
    }

    /** Picasso.get() */
    public static q_2 h() {
        return new q_2(Picasso.get());
    }

    /** load(Uri) */
    public Request j(Uri uri) {
        return new Request(picasso.load(uri));
    }

    /** load(File) */
    public Request k(File file) {
        return new Request(picasso.load(file));
    }

    /** load(String) */
    public Request l(String path) {
        return new Request(picasso.load(path));
    }

    /** RequestCreator */
    public static final class Request {
        private final RequestCreator creator;

        private Request(RequestCreator creator) {
            this.creator = creator;
        }

        /** placeholder(int) */
        public Request d(int placeholderResId) {
            creator.placeholder(placeholderResId);
            return this;
        }

        /** into(Target) */
        public void h(y_2 target) {
            creator.into(target);
        }

        /** into(ImageView, Callback) */
        public void g(ImageView target, v8.b_2 callback) {
            creator.into(target, callback);
        }
    }
}
