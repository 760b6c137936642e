/*
 * Regroups a flat list of one issue's articles into sections for an ExpandableListView. Each
 * distinct typeName becomes a group header, and its articles become that group's children, in
 * input order. typeNames and groups are parallel lists: updateMagazines rebuilds them together and
 * every getter reads them by index. The year, volume and issue are fixed at construction and are
 * used only to fill each child's page line.
 */
package cn.sylatec.waike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.Magazine;

import java.util.ArrayList;
import java.util.List;

/**
 * An issue's contents grouped by section (typeName), the sections in the order they first appear.
 */
public class MagazineExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String year;
    private String volume;
    private String issue;
    /**
     * Parallel to groups: typeNames.get(i) is the header for groups.get(i), so the two lists must
     * always grow and be cleared together.
     */
    private List<String> typeNames = new ArrayList<>();
    private List<List<Magazine>> groups = new ArrayList<>();

    public MagazineExpandableAdapter(Context context, List<Magazine> magazines, String year, String volume, String issue) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.year = year;
        this.volume = volume;
        this.issue = issue;
        updateMagazines(magazines);
    }

    /**
     * Replaces all grouping from the given list and notifies the view. Each article costs one
     * linear indexOf over the section names. Example: types X, Y, X give group X holding the 1st
     * and 3rd articles and group Y holding the 2nd. A null typeName forms its own group, since
     * indexOf also matches null.
     */
    public void updateMagazines(List<Magazine> magazines) {
        typeNames.clear();
        groups.clear();
        for (Magazine magazine : magazines) {
            int group = typeNames.indexOf(magazine.typeName);
            if (group < 0) {
                typeNames.add(magazine.typeName);
                groups.add(new ArrayList<Magazine>());
                group = groups.size() - 1;
            }
            groups.get(group).add(magazine);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing when either position is past the end. Negative positions
     * are not checked here and still throw from the list.
     */
    public Magazine getMagazineAt(int groupPosition, int childPosition) {
        if (groupPosition < groups.size() && childPosition < groups.get(groupPosition).size()) {
            return groups.get(groupPosition).get(childPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return typeNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getMagazineAt(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.magazine_expandable_group, parent, false);
        }
        ((TextView) convertView).setText(typeNames.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.magazine_expandable_child, parent, false);
        }
        Magazine magazine = getMagazineAt(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.magazine_expandable_child_title)).setText(magazine.title);
        ((TextView) convertView.findViewById(R.id.magazine_expandable_child_author)).setText(magazine.author);
        ((TextView) convertView.findViewById(R.id.magazine_expandable_child_page))
                .setText(context.getString(R.string.magazine_page, year, volume, issue, magazine.pg));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
