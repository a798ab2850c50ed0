package app.callback;

/** Receives the bytes of an image read for upload. */
public interface ImageBytesCallback {

    void onBytesReady(byte[] bytes);
}
