package app.image;

/** Outcome of a Picasso image load (onSuccess, onError). */
public interface ImageLoadCallback extends com.squareup.picasso.Callback {
}
