/*
 * Fetches the event schedule over HTTP with the signed-in user's credentials and builds
 * CalendarItems from the returned JSON array. It sorts them by date, inserts a header item before
 * the first entry of each year, and shows the list through CalendarItemAdapter. onCreate starts
 * the request and a non-cancelable progress dialog, and onResultsSucceeded parses the reply and
 * closes the dialog. The instance is retained across configuration changes, so onCreate, and with
 * it the request, runs once per fragment, not once per activity.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import co.nz.lantazo.wxcspeedway.dummy.DummyContent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing the season calendar, grouped by year.
 */
public class CalendarItemFragment extends ListFragment implements  ResultsListeners.HttpResultsListener {

    private OnFragmentInteractionListener mListener;
    /**
     * The same list is cleared and refilled on each parse, and the adapter is given this very
     * list.
     */
    private ArrayList<CalendarItem> calendarItems;
    ProgressDialog pd ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        calendarItems = new ArrayList<CalendarItem>();

        // The dialog is only created while attached to an activity. onResultsSucceeded dismisses
        // pd when the request returns, or onDetach when the activity goes first.
        if (getActivity() != null) {
            if (pd != null) {
                pd = null;
            }
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }

        GetSeasonCalendar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Switches the ListFragment straight to its list instead of its built-in loading
        // indicator; loading is shown by pd instead.
        setListShown(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later list clicks do not call into the departed activity.
        mListener = null;
        if (pd != null)
            pd.dismiss();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener.onFragmentInteraction(DummyContent.ITEMS.get(position).id);
        }
    }

    /**
     * Callback for communicating item selections from this fragment
     * to its activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    @Override
    public void onResultsSucceeded(String result) {

        try {
            // The finally block closes the dialog even if parsing throws a runtime exception;
            // JSONException itself is caught inside ParseJsonString.
            ParseJsonString(result);
        } finally {
            pd.dismiss();
        }
    }

    public void GetSeasonCalendar(){
        try {
            // The argument layout matches the other HTTP call in this document: username,
            // password, URL, then request body (empty for this GET).
            String s[] = new String[4];
            s[0] = MainActivity.username;
            s[1] = MainActivity.password;
            s[2] = "https://timing.example/api/event-schedule/";
            s[3] = "";

            SpeedwayHttpGet httpget = new SpeedwayHttpGet(getActivity());
            httpget.setOnResultsListener(this);
            httpget.execute(s);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void ParseJsonString(String AJson){
        // Cleared first so that a repeated result replaces the list instead of appending to it.
        calendarItems.clear();

        try {
            JSONArray jsonArray = new JSONArray(AJson);
            CalendarItem newItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element needs id, name and date. A missing key or a wrong type throws
                // JSONException, which ends the loop early; the catch below only shows the error
                // text.
                JSONObject c = jsonArray.getJSONObject(i);

                newItem =new CalendarItem(c.getInt("id"), c.getString("name"));
                newItem.setDate(c.getString("date"));

                calendarItems.add(newItem);
            }

            Collections.sort(calendarItems);
            ArrayList<CalendarItem> headers = new ArrayList<CalendarItem>();

            // Headers are collected in reverse order so inserting them
            // does not shift the positions of the ones still to insert
            String year = "";
            // Worked example: sorted years A, A, B, B, B produce header A with ID 0 and header B
            // with ID 2, held as [B@2, A@0]. Inserting B at 2 and then A at 0 gives A, a1, a2, B,
            // b1, b2, b3.
            for (int i = 0; i < calendarItems.size(); i++) {
                if (!calendarItems.get(i).getYear().equals(year)) {
                    year = calendarItems.get(i).getYear();

                    // The header's ID holds its target index in the list, not an event id.
                    CalendarItem headerItem = new CalendarItem(i, year);
                    headerItem.setIsGroupHeader(true);
                    headers.add(0, headerItem);
                }
            }

            for (CalendarItem header : headers) {
                calendarItems.add(header.getID(), header);
            }

             // No adapter is built while detached, but the parsed list stays in calendarItems.
             if (getActivity() != null) {
                 CalendarItemAdapter adapter = new CalendarItemAdapter(this.getActivity(), 0, calendarItems);
                 setListAdapter(adapter);
             }

        } catch (JSONException e) {
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
