/*
 * Adapts a list of VideoItem to two-line rows, with the title on the first line and the video id
 * on the second. It inflates a fresh row for every position.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Playlist rows with the video's title and id.
 */
public class CustomVideoAdapter extends ArrayAdapter<VideoItem> {
    private Activity myContext;
    /**
     * getView reads this list by position, and the superclass is given the same list for its
     * count.
     */
    private ArrayList<VideoItem> videoItems;

    public CustomVideoAdapter(Activity context, ArrayList<VideoItem> items) {
        super(context, android.R.layout.simple_list_item_2, items);
        myContext = context;
        videoItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused. attachToRoot is
        // false because the list adds the row itself.
        View rowView = myContext.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(videoItems.get(position).getTitle());
        ((TextView) rowView.findViewById(android.R.id.text2)).setText(videoItems.get(position).getVideoID());
        return rowView;
    }
}
