package adapter;

import android.view.View;

/**
 * Callbacks shared by the grid and card lists. The tile views report taps through
 * {@link OnItemClickListener}.
 */
public interface ListViews {

    /**
     * Receives the tapped view and its adapter position.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
