/*
 * Backs an ExpandableListView of titled values: each group is a title with exactly one child, the
 * value at the same index in the parallel list of values. Group views show the title in bold.
 * Child views show the value and turn it into tappable links when the title names a web, phone or
 * e-mail field.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.russia.R;

import java.util.ArrayList;

public class TermDetailAdapter extends BaseExpandableListAdapter {
    private final ArrayList groupTitles;
    private final ArrayList childValues;
    public LayoutInflater inflater;

    public TermDetailAdapter(Activity activity, ArrayList groupTitles1, ArrayList childVals) {
        // Titles are copied into a fresh list, so later changes to the caller's list do not change
        // the groups, while child values are kept by reference.
        this.groupTitles = new ArrayList();

        // Unchecked cast: each title must be a String, or the loop throws ClassCastException.
        for (String strValue : (ArrayList<String>) groupTitles1) {
            this.groupTitles.add(strValue);
        }
        this.childValues = childVals;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is ignored and the group's value is returned.
        return this.childValues.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final String value = (String) this.childValues.get(groupPosition);
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.term_detail_child_view, null);
        }
        TextView txtColon = (TextView) convertView.findViewById(R.id.text_label);

        // Text, background and colour are set on every call because convertView may have shown
        // another group.
        txtColon.setText(value);
        txtColon.setSelected(true);
        convertView.setBackgroundResource(0);

        txtColon.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_black_lightGrey));

        // Titles are matched by substring, ignoring case, in this order: a title like Official
        // Website gets web links, Phone Number gets phone links, and Email Address gets e-mail
        // links.
        if ((((String) this.groupTitles.get(groupPosition)).toLowerCase().contains("facebook")) || (((String) this.groupTitles.get(groupPosition)).toLowerCase().contains("twitter"))
                || (((String) this.groupTitles.get(groupPosition)).toLowerCase().contains("website"))) {
            Linkify.addLinks(txtColon, Linkify.WEB_URLS);
        } else if (((String) this.groupTitles.get(groupPosition)).toLowerCase().contains("phone number")) {
            Linkify.addLinks(txtColon, Linkify.PHONE_NUMBERS);
        } else if (((String) this.groupTitles.get(groupPosition)).toLowerCase().contains("email address")) {
            Linkify.addLinks(txtColon, Linkify.EMAIL_ADDRESSES);
        } else {
            // Any other title returns here as plain text, without the link colour.
            return convertView;
        }
        txtColon.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.term_detail_group_view, null);
        }
        TextView txtColon = (TextView) convertView.findViewById(R.id.text_label);
        txtColon.setText((CharSequence) this.groupTitles.get(groupPosition));
        // Bold is applied on every call, since the view may be a reused one.
        txtColon.setTypeface(txtColon.getTypeface(), Typeface.BOLD);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
