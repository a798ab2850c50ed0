/*
 * Backs an ExpandableListView that shows an entity's fields: each label is a group with exactly
 * one child, the value at the same index. The Bundle passed in records how the screen was reached,
 * and its flags decide whether city and category values become underlined links. Those links start
 * EntityGridViewActivity or SubCatGridViewActivity, passing that same Bundle, extended, as extras.
 * When AppConfig.typeFieldEnabled is false, the constructor drops each label containing "type"
 * along with its value, and child views take a second path that can query DataManager for
 * sub-categories and format Description values. Other values get web, phone or e-mail links chosen
 * by label.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import config.AppConfig;
import app.data.DataManager;
import com.seltavik.cg.activity.EntityGridViewActivity;
import com.seltavik.cg.activity.SubCatGridViewActivity;
import com.seltavik.cg.russia.R;

import java.util.ArrayList;

public class TermMapAdapter extends BaseExpandableListAdapter {
    /**
     * labels and values are parallel lists owned by the caller. The constructor may remove entries
     * from both in place, so the caller sees the shortened lists.
     */
    private final ArrayList labels;
    private final ArrayList values;
    /**
     * The caller's Bundle, kept by reference. Click handlers write intent_from_clickability,
     * intent_click_data and sometimes table_name into it before starting an activity, and those
     * keys stay in it afterwards.
     */
    private Bundle args;
    private String tableName;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * True only when none of the six entry flags is set, and it gates every city and category
     * link.
     */
    private boolean fromTermDetail = false;

    public TermMapAdapter(Activity activity, ArrayList labels, ArrayList values, String tableName, Bundle extras) {
        this.labels = labels;
        this.values = values;
        this.args = extras;
        this.tableName = tableName;
        this.activity = activity;
        // Bundle.getBoolean yields false for a missing key, so a Bundle holding none of these keys
        // makes fromTermDetail true.
        if (args.getBoolean("intent_from_clickability") ||
                args.getBoolean("fromfavorites") ||
                args.getBoolean("intentFromGcm") ||
                args.getBoolean("intent_from_termofday") ||
                args.getBoolean("intentFromNearby") ||
                args.getBoolean("intent_from_search"))
            fromTermDetail = false;
        else
            fromTermDetail = true;
        inflater = activity.getLayoutInflater();

        if (!AppConfig.typeFieldEnabled) {
            for (int position = 0; position < labels.size(); position++) {
                String label = (String) labels.get(position);
                // Matching is by substring, ignoring case, so Type, Sub Type and any other label
                // containing type are dropped. With labels [Name, Type, Sub Type, City], Type is
                // removed at index 1, the step back rechecks index 1 (now Sub Type) and removes it
                // too, leaving [Name, City].
                if (label.toLowerCase().contains("type")) {
                    labels.remove(position);
                    values.remove(position);
                    // step back so the entry shifted into this slot is checked too
                    position--;
                }
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is one child per group, so childPosition is ignored.
        return values.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Logs the label and position, marks args as a click navigation carrying the tapped value, and
     * starts EntityGridViewActivity with args as extras. The city link below uses this method.
     */
    private void openEntityGrid(int position, String value, View v) {
        System.out.println("Parent Name : " + this.labels.get(position));
        System.out.println("Group Position : " + position);
        Intent intent = new Intent(inflater.getContext(), EntityGridViewActivity.class);
        args.putBoolean("intent_from_clickability", true);
        args.putString("intent_click_data", value);
        intent.putExtras(args);
        inflater.getContext().startActivity(intent);
    }
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final String value = (String) values.get(groupPosition);

        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.term_detail_child_map_view, parent, false);
        } else {
            view = convertView;
        }
        TextView txtColon = (TextView) view.findViewById(R.id.text_label);
        // convertView may come from a linked row, so its click listener and movement method are
        // cleared and its colour reset before this row's state is set.
        txtColon.setOnClickListener(null);
        txtColon.setMovementMethod(null);
        txtColon.setTextColor(ContextCompat.getColor(inflater.getContext(),R.color.text_color_black_lightGrey));

        final String finalValue = value;
        // Two rule sets follow: this branch applies when the type field is enabled, and the else
        // branch when it is not.
        if(AppConfig.typeFieldEnabled) {
            // Only city and category rows can become links, and only when fromTermDetail is true.
            // Here the category links when fromCities is set and the city links when it is not,
            // both to EntityGridViewActivity, while the other of the two stays plain.
            if (fromTermDetail && (((String) labels.get(groupPosition)).equalsIgnoreCase("city") || ((String) labels.get(groupPosition)).equalsIgnoreCase("category"))) {
                if ((((String) labels.get(groupPosition)).equalsIgnoreCase("category")) && (args.getBoolean("fromCities"))) {
                    // The whole value is underlined and drawn in the link colour, so the row reads
                    // as a link.
                    SpannableString content = new SpannableString(finalValue);
                    content.setSpan(new UnderlineSpan(), 0, finalValue.length(), 0);
                    txtColon.setText(content);
                    txtColon.setMovementMethod(LinkMovementMethod.getInstance());
                    txtColon.setTextColor(ContextCompat.getColor(inflater.getContext(),R.color.text_color_darkBlue_lightBlue));
                    txtColon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("Parent Name : " + labels.get(groupPosition));
                            System.out.println("Group Position : " + groupPosition + " - " + labels.get(groupPosition));
                            Intent intent = new Intent(inflater.getContext(), EntityGridViewActivity.class);
                            args.putBoolean("intent_from_clickability", true);
                            args.putString("intent_click_data", finalValue);
                            intent.putExtras(args);
                            inflater.getContext().startActivity(intent);
                        }
                    });
                }
                else if ((((String) labels.get(groupPosition)).equalsIgnoreCase("city")) && (!args.getBoolean("fromCities"))) {
                    SpannableString content = new SpannableString(finalValue);
                    content.setSpan(new UnderlineSpan(), 0, finalValue.length(), 0);
                    txtColon.setText(content);
                    txtColon.setMovementMethod(LinkMovementMethod.getInstance());
                    txtColon.setTextColor(ContextCompat.getColor(inflater.getContext(),R.color.text_color_darkBlue_lightBlue));
                    // Same navigation as the category link above, routed through openEntityGrid.
                    txtColon.setOnClickListener(v -> openEntityGrid(groupPosition, finalValue,v));
                } else {
                    txtColon.setText(value);
                }
            } else {
                // Reached for rows that are neither city nor category, or when fromTermDetail is
                // false: the value is plain text unless its label asks for links below.
                txtColon.setText(value);
                txtColon.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_black_lightGrey));

                // Labels are matched by substring, ignoring case, checking web, then phone, then
                // e-mail; for example, Twitter Page gets web links.
                if ((((String) labels.get(groupPosition)).toLowerCase().contains("facebook")) || (((String) labels.get(groupPosition)).toLowerCase().contains("twitter"))
                        || (((String) labels.get(groupPosition)).toLowerCase().contains("website"))) {
                    Linkify.addLinks(txtColon, Linkify.WEB_URLS);
                    txtColon.setLinkTextColor(ContextCompat.getColor(inflater.getContext(),R.color.text_color_darkBlue_lightBlue));
                } else if (((String) labels.get(groupPosition)).toLowerCase().contains("phone number")) {
                    Linkify.addLinks(txtColon, Linkify.PHONE_NUMBERS);
                    txtColon.setLinkTextColor(ContextCompat.getColor(inflater.getContext(),R.color.text_color_darkBlue_lightBlue));
                } else if (((String) labels.get(groupPosition)).toLowerCase().contains("email address")) {
                    Linkify.addLinks(txtColon, Linkify.EMAIL_ADDRESSES);
                    txtColon.setLinkTextColor(ContextCompat.getColor(inflater.getContext(),R.color.text_color_darkBlue_lightBlue));
                } else {
                    txtColon.setTextColor(ContextCompat.getColor(inflater.getContext(),R.color.text_color_black_lightGrey));
                }
            }
            txtColon.setSelected(true);

        }else {

            // Type field disabled: the same gate applies, but links open SubCatGridViewActivity
            // and also pass table_name.
            if (fromTermDetail && (((String) labels.get(groupPosition)).equalsIgnoreCase("city") || ((String) labels.get(groupPosition)).equalsIgnoreCase("category"))) {
                // When reached from a cities screen, only the category value links, and the city
                // value stays plain and unselected.
                if (args.getBoolean("fromCities")) {
                    if ((((String) labels.get(groupPosition)).equalsIgnoreCase("category"))) {
                        txtColon.setSelected(true);
                        SpannableString content = new SpannableString(finalValue);
                        content.setSpan(new UnderlineSpan(), 0, finalValue.length(), 0);
                        txtColon.setText(content);
                        txtColon.setMovementMethod(LinkMovementMethod.getInstance());
                        txtColon.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
                        txtColon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(inflater.getContext(), SubCatGridViewActivity.class);
                                args.putBoolean("intent_from_clickability", true);
                                args.putString("intent_click_data", finalValue);
                                args.putString("table_name", tableName);
                                intent.putExtras(args);
                                inflater.getContext().startActivity(intent);
                            }
                        });
                    } else {
                        txtColon.setSelected(false);
                        txtColon.setText(value);
                    }
                } else {
                    // Otherwise DataManager is asked for this value's sub-categories in tableName,
                    // for a category row as well as a city row. Only a city with more than one
                    // sub-category becomes a link. A city with one or none is shown as plain text,
                    // as is every category here.
                    ArrayList subCat = DataManager.getInstance().getSubCategories(this.tableName, finalValue);
                    if ((((String) labels.get(groupPosition)).equalsIgnoreCase("city")) && (subCat.size() > 1)) {
                        txtColon.setSelected(true);
                        SpannableString content = new SpannableString(finalValue);
                        content.setSpan(new UnderlineSpan(), 0, finalValue.length(), 0);
                        txtColon.setText(content);
                        txtColon.setMovementMethod(LinkMovementMethod.getInstance());
                        txtColon.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
                        txtColon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(inflater.getContext(), SubCatGridViewActivity.class);
                                args.putBoolean("intent_from_clickability", true);
                                args.putString("intent_click_data", finalValue);
                                args.putString("table_name", tableName);
                                intent.putExtras(args);
                                inflater.getContext().startActivity(intent);
                            }
                        });
                    } else {
                        txtColon.setSelected(false);
                        txtColon.setText(value);
                    }
                }
            } else {
                // Description values containing the <<>> marker are rebuilt line by line. Each
                // non-empty line gets a capital first letter. Text before a line's first marker is
                // bold (a line without a marker is bold throughout), the rest is plain with the
                // markers dropped, and lines are joined with a full stop and a blank line. For
                // example, "hours<<>> 9 to 5", a newline, then "entry<<>> free" becomes bold
                // Hours, then " 9 to 5", a full stop and a blank line, then bold Entry and "
                // free".
                if ((((String) labels.get(groupPosition)).equalsIgnoreCase("Description")) && value.contains("<<>>")) {
                    SpannableString ss = new SpannableString(value);
                    // String.split drops trailing empty strings, so a value ending in newlines
                    // adds no empty last line.
                    String[] splitValue = value.split("\n");
                    for (int index = 0; index < splitValue.length; index++) {
                        // Empty lines are skipped here because charAt(0) would throw on them.
                        if (splitValue[index].isEmpty()) {
                            continue;
                        }
                        splitValue[index] = String.valueOf(splitValue[index].charAt(0)).toUpperCase() + splitValue[index].substring(1);
                    }
                    SpannableStringBuilder builder = null;
                    for (int point = 0; point < splitValue.length; point++) {
                        System.out.println("Parsing " + splitValue[point]);
                        String[] splitPoint = splitValue[point].split("<<>>");
                        for (int i = 0; i < splitPoint.length; i++) {
                            SpannableStringBuilder simple;
                            // The first piece overall starts the builder and later pieces are
                            // appended; in both cases only piece 0 of a line is bold.
                            if (builder == null) {
                                if (i == 0) {
                                    builder = new SpannableStringBuilder(splitPoint[i]);
                                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    builder = new SpannableStringBuilder(splitPoint[i]);
                                }
                            } else {
                                if (i == 0) {
                                    simple = new SpannableStringBuilder(splitPoint[i]);
                                    simple.setSpan(new StyleSpan(Typeface.BOLD), 0, simple.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    simple = new SpannableStringBuilder(splitPoint[i]);
                                }
                                builder = builder.append(simple);
                                System.out.println("Parsing" + splitPoint[i]);
                            }
                        }
                        // Every line but the last is followed by a full stop and a blank line.
                        if (point != splitValue.length - 1)
                            builder = builder.append(".").append("\n\n");
                    }
                    txtColon.setSelected(false);
                    txtColon.setText(builder);
                } else
                    txtColon.setText(value);

                // The link labels below override this colour only for the linked spans, through
                // setLinkTextColor.
                txtColon.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_black_lightGrey));

                if ((((String) labels.get(groupPosition)).toLowerCase().contains("facebook")) || (((String) labels.get(groupPosition)).toLowerCase().contains("twitter"))
                        || (((String) labels.get(groupPosition)).toLowerCase().contains("website"))) {
                    Linkify.addLinks(txtColon, Linkify.WEB_URLS);
                    txtColon.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
                } else if (((String) labels.get(groupPosition)).toLowerCase().contains("phone number")) {
                    Linkify.addLinks(txtColon, Linkify.PHONE_NUMBERS);
                    txtColon.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
                } else if (((String) labels.get(groupPosition)).toLowerCase().contains("email address")) {
                    Linkify.addLinks(txtColon, Linkify.EMAIL_ADDRESSES);
                    txtColon.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
                } else {
                    // Labels that get no links return here without the final setSelected(true).
                    return view;
                }
                txtColon.setSelected(true);
            }

        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return labels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return labels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.term_detail_group_map_view, null);

        } else {
            view = convertView;
        }
        View dividerView = view.findViewById(R.id.divider);
        // The divider is hidden above the first group and shown for every other, so the list opens
        // without a line. Both cases are set because views are reused.
        if(groupPosition == 0){
            dividerView.setVisibility(View.GONE);
        }else{
            dividerView.setVisibility(View.VISIBLE);
        }
        TextView txtColon = (TextView) view.findViewById(R.id.text_label);
        txtColon.setText((CharSequence) labels.get(groupPosition));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only category and city rows, compared ignoring case, report their child as selectable,
        // whether or not the value was made a link.
        return ((((String) labels.get(groupPosition)).equalsIgnoreCase("category")) ||
                (((String) labels.get(groupPosition)).equalsIgnoreCase("city")));
    }
}
