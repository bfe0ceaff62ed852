package com.ralvebex.android.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.ralvebex.android.R;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * An adapter used for indexing
 * and quick scrolling through
 * conditions.
 */
public class ConditionsListAdapter extends BaseAdapter implements SectionIndexer {

    //ivars
    private String[] sections;
    private ArrayList<? extends SearchableResult> items;
    private HashMap<String, Integer> mapIndex;
    //endregion

    public ConditionsListAdapter(Context context, ArrayList<? extends SearchableResult> searchResults) {
        // The caller's list is held by reference, and the section index below is built only here,
        // so later changes to that list are not reflected in the sections.
        items = searchResults;
        mapIndex = new HashMap<>();
        //Loop through and add each to the section index
        Set<String> sectionLetters = new HashSet<>();
        for (int i = 0; i < searchResults.size(); i++) {
            String primary = searchResults.get(i).getPrimaryString(context.getResources());
            String ch;
            // Items with no primary string share one blank section key, so every item still
            // belongs to a section.
            if (!TextUtils.isEmpty(primary))
                ch = primary.substring(0, 1);
            else
                ch = "";
            // Only the first item for each letter is recorded, so section jumps rise with section
            // order only when the items are sorted the same way.
            if (!mapIndex.containsKey(ch))
                mapIndex.put(ch, i);
            sectionLetters.add(ch);
        }
        ArrayList sectionList = new ArrayList(sectionLetters);
        // Natural String order is case-sensitive: "B", "a", "C" sorts to "B", "C", "a".
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    @Override
    public SearchableResult getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Non-empty ids must parse as a long, or this throws; a null or empty id maps to 0.
        return TextUtils.isEmpty(items.get(position).getId()) ? 0 :
                Long.parseLong(items.get(position).getId());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /* SectionIndexer Implementation */

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The section index must be within 0 to sections.length - 1; the null check gives 0 for a
        // missing key.
        Integer pos = mapIndex.get(sections[sectionIndex]);
        return pos == null ? 0 : pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Scans from the last section down and returns the first one starting at or before the
        // position. With A at 0 and B at 5, position 7 gives 1, position 5 gives 1 and 4 gives 0.
        for (int section = sections.length - 1; section >= 0; section--) {
            Integer pos = mapIndex.get(sections[section]);
            if (pos != null && position >= pos)
                return section;
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Gets the list item, inflating a new one
     * if necessary, and fill it in with the
     * current item.
     *
     * @see com.ralvebex.android.adapters.SearchListAdapter.ViewHolder
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchableResult item = getItem(position);
        SearchListAdapter.ViewHolder holder;

        if (convertView != null) {
            holder = (SearchListAdapter.ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_lines, parent, false);

            // Inject the views
            holder = new SearchListAdapter.ViewHolder(convertView);
            // The background is set only on inflation, and recycled views keep it.
            holder.root.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.blue_cell_highlight_light));
            convertView.setTag(holder);
        }

        // Primary label
        holder.labelBrand.setText(item.getPrimaryString(convertView.getResources()));

        // Secondary label
        holder.labelGenericName.setText(item.getSecondaryString(convertView.getResources()));

        // Hide the chevron
        holder.imageChevron.setVisibility(View.GONE);

        // Set debug content descriptions
        DebugUtils.setDebugContentDescription(holder.root, "list_item_condition");
        DebugUtils.setDebugContentDescription(holder.labelBrand, "label_condition_name");
        DebugUtils.setDebugContentDescription(holder.labelGenericName, "label_condition_secondary_text");

        // Return the view to be used
        return convertView;
    }
}
