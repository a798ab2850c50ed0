package app.adapter;

import adapter.ListViews;

/**
 * Item callbacks of the category grid (CategoryAdapter). They are the list callbacks of
 * {@link ListViews}, so {@code ItemAdapter.OnItemClickListener} is the same type as
 * {@code ListViews.OnItemClickListener} and a listener built for one can be handed to the other.
 */
public interface ItemAdapter extends ListViews {
}
