/*
 * Builds the rows of an expandable navigation list from a list of group items and a map from each
 * group item to its child items. The list widget calls getGroupCount and getChildrenCount for the
 * layout, then getGroupView and getChildView to bind each row. Headers are styled by their item
 * key through one large switch that sets the icon, drop-down arrow, divider and text color. Child
 * rows show a title and a category icon that setCategoryIcon picks by image file name. Some cases
 * hand icon loading back to the hosting NavDrawerActivity, so the context must be that activity.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.russia.R;

import app.data.AppConstants;
import app.data.DataManager;
import app.util.DrawableUtil;
import app.model.MenuItem2;

import java.util.HashMap;
import java.util.List;

/**
 * Group positions index into groups. Child positions index into the list that childrenByGroup
 * stores for that group's item, so the map's keys must equal the items held in groups.
 */
public class CategoryListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used to inflate rows, resolve colors and drawables, and, cast to NavDrawerActivity, to load
	 * remote icons.
	 */
	private Context context;
	/**
	 * Raw list whose elements are cast to MenuItem2 by getGroup; its order fixes the group
	 * positions.
	 */
	private List groups;
	/**
	 * Raw map from a group item to a List of MenuItem2 children; a group with no entry is reported
	 * as having zero children.
	 */
	private HashMap childrenByGroup;

	/**
	 * Stores the given references without copying them, so every later call reads whatever the
	 * caller's list and map then hold.
	 */
	public CategoryListAdapter(Context context, List groups, HashMap childrenByGroup) {
		this.context = context;
		this.groups = groups;
		this.childrenByGroup = childrenByGroup;
	}

	/**
	 * Helper method for setting the category icon
	 *
	 * @param categoryIcon icon view
	 * @param imageName    name of the image
	 */
	private void setCategoryIcon(final ImageView categoryIcon, final String imageName) {
		// Built before the switch but only read by the fallback branches, e.g. "flora.png" becomes
		// AppConstants.imageBasePath + "category/flora.png".
		String imagePath = AppConstants.imageBasePath + "category/" + imageName;
		// Runs on every bind because the view may be recycled from another row.
		categoryIcon.setEnabled(true);
		// The name must match a case exactly, spaces, ampersand and case included, so "Flora.png"
		// matches nothing. A name with no case leaves the view's current drawable as it is. A null
		// name makes the String switch throw NullPointerException, which getChildView catches.
		switch (imageName) {
			case "carnivals & festivals.png":
				try {
					// Each case first tries a bundled drawable. Only Resources.NotFoundException
					// is caught; that path hands the same view and the built path to the activity
					// to load instead.
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_carnivals_festivals));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "flora.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_flora));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "fauna.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_fauna));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "entertainment.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_entertainment));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "spiritual sanctuaries.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_spiritual_sanctuaries));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "historical events.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_historical_events));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "wildlife wanderings.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_wildlife_wanderings));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "art & history aficionados.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_art_history_aficionados));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "cuisine.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_cuisine));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "sports.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_sports));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "food entertainment.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_food_entertainment));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "what's news.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_news));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "nature nomads.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_nature_nomads));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "routes.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_routes));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "transportation hubs.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_transportation_hubs));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "business boulevards.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_business_boulevards));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "lingo sense.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_lingosense));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "geo & socio outlook.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_outlook));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "inventions & discoveries.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_inventions_discoveries));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "educational excellence.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_educational_excellence));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "celebrities cells.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_celebrities_cells));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			case "facts.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context, R.drawable.ic_category_facts));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
			// This case reuses the same drawable that getGroupView gives the "Places" header, not
			// a category-specific one.
			case "cities.png":
				try {
					categoryIcon.setImageDrawable(DrawableUtil.getDrawable(context,
							R.drawable.ic_places_black));
				} catch (Resources.NotFoundException rne) {
					rne.printStackTrace();
					// fall back to loading the icon from the image path
					((NavDrawerActivity) context).loadCategoryImage(context, categoryIcon, imageName, imagePath, false);
					categoryIcon.setEnabled(true);
				}
				break;
		}
	}

	/**
	 * Returns child item at current position
	 */
	@Override
	public MenuItem2 getChild(final int groupPosition, final int childPosition) {
		// Looks up the group's child list by the group item itself, then indexes it. Unlike
		// getChildrenCount, this does not guard a missing entry, so it should only be called for
		// positions below getChildrenCount.
		return ((List<MenuItem2>) childrenByGroup.get(groups.get(groupPosition))).get(childPosition);
	}

	/**
	 * Returns current group item at current position
	 */
	@Override
	public MenuItem2 getGroup(final int groupPosition) {
		// The cast assumes every element of groups is a MenuItem2.
		return (MenuItem2) groups.get(groupPosition);
	}

	/**
	 * Returns child id
	 */
	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		// The id is just the position, so the same id can name different items after the data
		// changes; hasStableIds returns false to match.
		return childPosition;
	}

	/**
	 * override method getChildView to prepare view for each list item
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
	                         View convertView, final ViewGroup parent) {
		// getChild is called twice here, once for the title and once for the key that DataManager
		// maps to an icon file name.
		final String childText = getChild(groupPosition, childPosition).title;
		final String imageName = DataManager.getInstance().getImageName(getChild(groupPosition, childPosition).key);
		// A null convertView means the list has no recycled row to reuse, so a fresh one is
		// inflated; otherwise the old row is rebound below.
		if (convertView == null) {
			final LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// No parent is passed, so the inflated row is not attached here; the list widget
			// attaches the returned view itself.
			convertView = infalInflater.inflate(R.layout.list_group_child, null);
		}
		final TextView txtListChild = convertView
				.findViewById(R.id.lblListItem);
		final ImageView entityChildImg = convertView
				.findViewById(R.id.entity_child_icon);

		txtListChild.setText(childText);
		// Any exception from icon selection is printed and swallowed, so a bad image name or a
		// context that is not a NavDrawerActivity still yields a row with its title set.
		try {
			setCategoryIcon(entityChildImg, imageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns the child count for a group
	 */
	@Override
	public int getChildrenCount(final int groupPosition) {
		// Returns 0 when groups has no map entry for the item. For example, a "home" header with
		// no children reports 0 and so has nothing to expand.
		return childrenByGroup.get(groups.get(groupPosition)) == null ? 0 : ((List<MenuItem2>) childrenByGroup.get(groups.get(groupPosition))).size();
	}

	/**
	 * Returns the group count
	 */
	@Override
	public int getGroupCount() {
		// Equals the number of headers the list can show. Every group position the other methods
		// receive falls in 0 to this value minus 1.
		return groups.size();
	}

	/**
	 * Returns the group id
	 */
	@Override
	public long getGroupId(final int groupPosition) {
		// Like getChildId, the group id is the position and is not stable across data changes.
		return groupPosition;
	}

	/**
	 * Returns custom view for a group
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
	                         View convertView, final ViewGroup parent) {
		// Read before inflation; getGroup throws IndexOutOfBoundsException for a position outside
		// groups.
		final String headerTitle = getGroup(groupPosition).title;
		if (convertView == null) {
			final LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group_header,
					null);
			// Keep the layout's icon padding so a recycled header can be returned to it.
			final ImageView newHeaderIcon = convertView.findViewById(R.id.header_icon);
			// Stored under the header_icon id as a key so it travels with the view through
			// recycling. The array holds left, top, right and bottom, in that order.
			newHeaderIcon.setTag(R.id.header_icon, new int[]{newHeaderIcon.getPaddingLeft(),
					newHeaderIcon.getPaddingTop(), newHeaderIcon.getPaddingRight(), newHeaderIcon.getPaddingBottom()});
		}
		final TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
		// The trailing underscore is part of the name; this is the same view whose padding was
		// saved at inflation.
		final ImageView headerIcon_ = convertView.findViewById(R.id.header_icon);
		// Restore the layout's padding, since a recycled view may carry another header's padding.
		final int[] iconPadding = (int[]) headerIcon_.getTag(R.id.header_icon);
		// Must run before the switch, since the go_premium and go_offline cases overwrite the
		// padding with 8 pixels on each side. Without this reset, a row reused after one of them
		// would keep that padding.
		headerIcon_.setPadding(iconPadding[0], iconPadding[1], iconPadding[2], iconPadding[3]);
		final ImageView dropDownIcons = convertView.findViewById(R.id.drop_down_icon);
		final View divider = convertView.findViewById(R.id.divider);
		// Set on every bind, so all headers, including "grouping" ones, are bold.
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

		// Each case must set every view it uses, because the row may have been styled by a
		// different key before recycling. The keys are compared exactly and are case-sensitive:
		// "Places" and "places" are different keys.
		switch (getGroup(groupPosition).key) {

			case "animal":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_fauna);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "Outlook":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_outlook);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "movie":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_entertainment);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "flora":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_flora);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "Celebrity_Cells":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_celebrities_cells);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			// The only case that makes the drop-down arrow visible; every other case that sets it
			// hides it.
			case "Places":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_places_black);
				dropDownIcons.setVisibility(View.VISIBLE);
				divider.setVisibility(View.GONE);
				break;

			case "cc":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_cuisine2);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "route":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_routes);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "Facts":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_facts);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
				break;

			case "Events":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_historical_events);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "News":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_news);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;
			// A "grouping" header shows text only: icon, arrow and divider are all hidden.
			case "grouping":
				headerIcon_.setVisibility(View.GONE);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				lblListHeader.setTextColor(ContextCompat.getColor(context,
						R.color.black_alpha54));
				// Returns early so the dark grey text color set after the switch does not replace
				// the dimmed black color just set.
				return convertView;

			case "theme":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_theme);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
				break;

			case "setting":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_setting_black);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
				break;

			case "chatbot":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_current_user);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "eduBank":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_edubank_black);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "feedback":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_email);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "reviews":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_your_reviews);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "contribute":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_contribute_black);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
				break;

			case "share_app":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_share_black);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
				break;

			case "search":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_icon_search);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
				break;

			case "rate_app":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_star);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;
			// setPadding takes raw pixels, so this inset does not scale with screen density. The
			// padding restore at the top of the method undoes it for the next key bound to this
			// view.
			case "go_premium":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setPadding(8, 8, 8, 8);
				dropDownIcons.setVisibility(View.GONE);
				headerIcon_.setImageResource( R.drawable.ic_be_pro_black);
				divider.setVisibility(View.VISIBLE);
				break;

			// The icon for each moreApps slot comes from the activity by index 0 to 3, not from a
			// bundled drawable; a non-NavDrawerActivity context throws ClassCastException here,
			// which this method does not catch.
			case "moreApps0":
				headerIcon_.setVisibility(View.VISIBLE);
				((NavDrawerActivity) context).loadMoreAppIcon(context, headerIcon_, 0);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "moreApps1":
				headerIcon_.setVisibility(View.VISIBLE);
				((NavDrawerActivity) context).loadMoreAppIcon(context, headerIcon_, 1);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			// Here the load is requested before the icon is made visible; the other slots do it in
			// the opposite order, and the view ends up visible either way.
			case "moreApps2":
				((NavDrawerActivity) context).loadMoreAppIcon(context, headerIcon_, 2);
				headerIcon_.setVisibility(View.VISIBLE);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "moreApps3":
				headerIcon_.setVisibility(View.VISIBLE);
				((NavDrawerActivity) context).loadMoreAppIcon(context, headerIcon_, 3);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "moreApps":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_more_apps_black);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
				break;

			// Also uses the 8-pixel padding, which the saved-padding restore resets on the next
			// bind.
			case "go_offline":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_download_img_pack_black);
				headerIcon_.setPadding(8, 8, 8, 8);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
				break;

			case "ld_word":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_lingosense);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "home":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_home);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "get_in_touch":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_get_in_touch_black);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			case "sign_out":
				headerIcon_.setVisibility(View.VISIBLE);
				headerIcon_.setImageResource(R.drawable.ic_logout_black);
				dropDownIcons.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;

			default:
				// unknown keys keep the view as it is
				return convertView;
		}
		// Reached by every case that ends in break: the text color is reset to dark grey, undoing
		// the dimmed color a recycled "grouping" row may carry.
		lblListHeader.setTextColor(ContextCompat.getColor(context,
				R.color.text_color_darkGrey_lightGrey));

		return convertView;
	}

	/**
	 * @return Returns true if the same ID always refers to the same object
	 */
	@Override
	public boolean hasStableIds() {
		// False because both id methods return positions rather than values tied to the items.
		return false;
	}

	/**
	 * @return always true, every child is selectable
	 */
	@Override
	public boolean isChildSelectable(final int groupPosition,
	                                 final int childPosition) {
		// Every child row can be selected, so the list reports clicks on all of them.
		return true;
	}
}
