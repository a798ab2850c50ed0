package app.listener;

import android.content.DialogInterface;

/** Told when a download dialog is dismissed. */
public interface DialogDismissListener {

    void onDismiss(DialogInterface dialog);

    default void onDismissed(DialogInterface dialog) {
        onDismiss(dialog);
    }
}
