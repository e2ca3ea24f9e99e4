/*
 * Builds one list row per RSS item, showing its title as plain text and its summary parsed as
 * HTML.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RSSItemAdapter extends ArrayAdapter<RSSItem> {

    /**
     * Cast from the constructor's context, which therefore must be an Activity or construction
     * throws a ClassCastException; it is used only for its layout inflater.
     */
    private Activity myContext;
    private ArrayList<RSSItem> datas;

    public RSSItemAdapter(Context context,
                           int textViewResourceId, ArrayList<RSSItem> objects) {
        super(context, textViewResourceId, objects);

        myContext = (Activity)context;
        datas = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = myContext.getLayoutInflater();
        // A fresh row is inflated on every call and convertView is never reused, so each row shown
        // costs a full inflation.
        View rowView = inflater.inflate(R.layout.news_entry, null);

        //
        // Set the headline
        //
        TextView lblHeadline = (TextView)rowView.findViewById(R.id.lblNewsHeadline);
        lblHeadline.setText(datas.get(position).getTitle());

        //
        // Set the summary
        //
        TextView lblSummary = (TextView)rowView.findViewById(R.id.lblNewsSummary);
        lblSummary.setText(Html.fromHtml(datas.get(position).getSummary()));

        return rowView;

    }

}
