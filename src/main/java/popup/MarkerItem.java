package popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a map popup: an action id, an optional title and an icon. The selected flag is
 * flipped by CategorySelectorDialog.toggleItem.
 */
public class MarkerItem {

    private final int actionId;
    private final String title;
    private final Drawable icon;
    private boolean selected;

    public MarkerItem(int actionId, Drawable icon) {
        this(actionId, null, icon);
    }

    public MarkerItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
