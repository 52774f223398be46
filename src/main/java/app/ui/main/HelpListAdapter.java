/*
 * Feeds an expandable list from a list of group names and a map from each name to its child
 * strings. Every lookup goes through groupNames first and then the map, so the two must agree and
 * each group name needs a map entry. Each row is a single TextView inflated from one of two
 * layouts, or reused when the list passes in a recycled view.
 */
package app.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdavia.threedme.android.R;

import java.util.List;
import java.util.Map;

/**
 * The help screen's groups, each with its list of entries.
 */
public class HelpListAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final List<String> groupNames;
    public final Map<String, List<String>> childrenMap;

    public HelpListAdapter(Context context, List<String> groupNames, Map<String, List<String>> childrenMap) {
        this.context = context;
        this.groupNames = groupNames;
        this.childrenMap = childrenMap;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group name with no map entry makes get return null, and size then throws
        // NullPointerException.
        return childrenMap.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenMap.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their own group only, so the same id repeats across
        // groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(R.layout.help_group_row, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(R.layout.help_child_row, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    /**
     * The chosen layout's root must be a TextView, since the row is cast to one without a check.
     */
    private View row(int layout, String text, View convertView, ViewGroup parent) {
        // The list keeps group and child rows apart, so a recycled row has the right layout.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts clicks.
        return true;
    }
}
