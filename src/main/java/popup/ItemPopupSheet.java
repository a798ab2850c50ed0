package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A row (orientation 0) or column (orientation 1) of icon buttons shown as a popup next to an
 * anchor, used for the walk-speed and itinerary choices on the maps. A tap reports the item's
 * position (in the order added) and its action id, then closes the popup; closing, by a tap or
 * from outside, calls the dismiss listener. The mode sets where the popup sits against the
 * anchor: {@link #MODE_LEFT}, {@link #MODE_RIGHT}, {@link #MODE_CENTER} or {@link #MODE_AUTO}.
 */
public class ItemPopupSheet {

    /** Left edges of popup and anchor line up. */
    public static final int MODE_LEFT = 1;
    /** Right edges line up. */
    public static final int MODE_RIGHT = 2;
    /** Centred on the anchor. */
    public static final int MODE_CENTER = 3;
    /** MODE_LEFT when the anchor is in the left half of the screen, MODE_RIGHT otherwise. */
    public static final int MODE_AUTO = 5;

    public interface SpeedSelectListener {
        void onSpeedSelected(ItemPopupSheet popup, int position, int actionId);
    }

    public interface PopupDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout track;
    private final List<MarkerItem> items = new ArrayList<>();
    private SpeedSelectListener selectListener;
    private PopupDismissListener dismissListener;
    private int mode = MODE_AUTO;

    public ItemPopupSheet(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        track.setBackgroundColor(Color.WHITE);
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        // a background is needed for outside touches to dismiss the window
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void addItem(MarkerItem item) {
        final int position = items.size();
        items.add(item);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.getIcon());
        icon.setPadding(padding, padding, padding, padding);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSpeedSelected(ItemPopupSheet.this, position, items.get(position).getActionId());
                }
                window.dismiss();
            }
        });
        track.addView(icon);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSelection(int mode) {
        setMode(mode);
    }

    public void setOnItemClickListener(SpeedSelectListener listener) {
        selectListener = listener;
    }

    public void setSpeedSelectListener(SpeedSelectListener listener) {
        setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupDismissListener listener) {
        dismissListener = listener;
    }

    public void setDismissListener(PopupDismissListener listener) {
        setOnDismissListener(listener);
    }

    /** Shows the popup below the anchor (above it when there is no room below). */
    public void show(View anchor) {
        track.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = track.getMeasuredWidth();
        int alignment = mode;
        if (alignment == MODE_AUTO) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            alignment = location[0] + anchor.getWidth() / 2 < screenWidth / 2 ? MODE_LEFT : MODE_RIGHT;
        }
        int xOffset = 0;
        if (alignment == MODE_RIGHT) {
            xOffset = anchor.getWidth() - popupWidth;
        } else if (alignment == MODE_CENTER) {
            xOffset = (anchor.getWidth() - popupWidth) / 2;
        }
        window.showAsDropDown(anchor, xOffset, 0);
    }

    public void showAt(View anchor) {
        show(anchor);
    }
}
