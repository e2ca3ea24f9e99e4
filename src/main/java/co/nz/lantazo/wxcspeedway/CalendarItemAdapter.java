/*
 * Turns the calendar list built by CalendarItemFragment into rows. For each position it picks
 * either a header layout showing the item's name (the year) or an entry layout showing the
 * day/month string and the event name. A new view is inflated on every call.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CalendarItemAdapter extends ArrayAdapter<CalendarItem> {
    private Activity myContext;
    private ArrayList<CalendarItem> calendarItems;

    public CalendarItemAdapter(Context context, int resourceId, ArrayList<CalendarItem> items) {
        super(context, resourceId, items);
        // The context must be an Activity, because its layout inflater is used; any other context
        // throws ClassCastException.
        myContext = (Activity)context;
        calendarItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = myContext.getLayoutInflater();
        View rowView;

        // Unboxes the header flag; items made by the CalendarItem constructor start at false.
        if (calendarItems.get(position).getIsGroupHeader()){
            rowView = inflater.inflate(R.layout.group_heading, parent, false);
            TextView lblHeader = (TextView)rowView.findViewById(R.id.heading);
            // Indents the header text 5 pixels from the left; setPadding takes pixels, not
            // density-independent units.
            lblHeader.setPadding(5, 0, 0, 0);
            lblHeader.setText(calendarItems.get(position).getName());
        }
        else {
            // A new entry row is inflated instead of reusing convertView.
            rowView = inflater.inflate(R.layout.calendar_entry, parent, false);
            TextView lblDate = (TextView)rowView.findViewById(R.id.lblCalendarDate);
            lblDate.setText(calendarItems.get(position).getMonthDay());

            TextView lblName = (TextView)rowView.findViewById(R.id.lblCalendarName);
            lblName.setText(calendarItems.get(position).getName());
        }
        return rowView;
    }
}
