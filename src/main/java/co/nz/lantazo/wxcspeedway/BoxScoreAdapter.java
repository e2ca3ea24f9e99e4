/*
 * Adapter over a list of EventSessionResult that inflates a boxscore_entry row for each position.
 * The rows are not filled from the items, and the adapter keeps the last row's horizontal scroll
 * view in a field.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class BoxScoreAdapter  extends ArrayAdapter<EventSessionResult> {
    private Activity myContext;
    private ArrayList<EventSessionResult> eventSessionResults;
    /**
     * Overwritten by each getView call, so it refers only to the most recently inflated row.
     */
    HorizontalScrollView hsv;
    public BoxScoreAdapter(Context context, int resourceId, ArrayList<EventSessionResult> items) {
        super(context, resourceId, items);
        // The cast requires an Activity; any other Context throws ClassCastException here.
        myContext = (Activity)context;
        eventSessionResults = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = myContext.getLayoutInflater();
        View rowView;


        // A fresh row is inflated on every call; convertView and position are not used.
        rowView = inflater.inflate(R.layout.boxscore_entry, parent, false);
        hsv = (HorizontalScrollView)rowView.findViewById(R.id.svTemp);

        return rowView;
    }
}
