// Stand-in for com.squareup.picasso.Callback under the name the app's shrunk build uses; it is a
// served Picasso Callback whose calls go to the app's a/b.
package v8;

import com.squareup.picasso.Callback;

public interface b_2 extends Callback {

    /** onSuccess() */
    void a();

    /** onError(Exception) */
    void b(Exception e);

    @Override
    default void onSuccess() {
        a();
    }

    @Override
    default void onError(Exception e) {
        b(e);
    }
}
