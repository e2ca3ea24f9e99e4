/*
 * Feeds an expandable list from a list of EventGroup: groups come from the list, and children come
 * from each group's getEventSessions. Ids are plain positions and hasStableIds returns false, so
 * the list cannot rely on ids across changes to the data. Every row view is inflated anew rather
 * than reused.
 */
package co.nz.lantazo.wxcspeedway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Event groups as headings, each with its races (name and start time) as selectable children. A
 * null list has no groups.
 */
public class GroupListAdapter extends BaseExpandableListAdapter {
    private Context myContext;
    private ArrayList<EventGroup> eventGroups;

    public GroupListAdapter(Context context, ArrayList<EventGroup> groups) {
        myContext = context;
        eventGroups = groups;
    }

    @Override
    public int getGroupCount() {
        // With a null list this returns 0, so no group positions exist for the other methods,
        // which index eventGroups without a check.
        return eventGroups == null ? 0 : eventGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the sessions of the group at that position; getChild and getChildView read the
        // same list by index.
        return eventGroups.get(groupPosition).getEventSessions().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return eventGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return eventGroups.get(groupPosition).getEventSessions().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids. With two groups of three sessions, the second group is id 1 and
        // its children are ids 0 to 2, the same child ids as the first group's.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(myContext).inflate(R.layout.group_heading, parent, false);
        TextView lblHeader = (TextView) rowView.findViewById(R.id.heading);
        lblHeader.setText(eventGroups.get(groupPosition).getName());
        return rowView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The session name goes on the first line of the row and its getDateTime text on the
        // second.
        EventSession session = eventGroups.get(groupPosition).getEventSessions().get(childPosition);
        View rowView = LayoutInflater.from(myContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(session.getName());
        ((TextView) rowView.findViewById(android.R.id.text2)).setText(session.getDateTime());
        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every session row can be selected, so child clicks reach the list's listener.
        return true;
    }
}
