package app.callback;

import java.util.ArrayList;

/** The in-app purchase records stored for the user (their document ids), or a failure. */
public interface InAppDetailsCallback {

    void onSuccess(ArrayList<String> productIds);

    void onFailure();
}
