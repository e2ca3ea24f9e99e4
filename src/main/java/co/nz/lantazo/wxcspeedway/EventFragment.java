/*
 * Loads events from an HTTP JSON request and shows them as a spinner of events above an expandable
 * list of the chosen event's groups, with sessions as children. onCreateView builds the views,
 * shows a non-cancellable progress dialog and starts the request. resultJSONListener then parses
 * the reply into eventList, fills the spinner and list, and dismisses the dialog. The spinner
 * position indexes eventList, and tapping a session opens EventResultActivity with that session's
 * data, so the click handlers depend on the load having filled eventList.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends ListFragment implements ExpandableListView.OnChildClickListener {

    private OnFragmentInteractionListener mListener;
    ArrayList<Event> eventList;
    ExpandableListView listView;
    GroupListAdapter listAdapter;
    Spinner spinner;
    ProgressDialog pd;

    int iCurrentSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The instance survives configuration changes, but onCreateView still reruns, so eventList
        // is replaced and the events are fetched again each time the view is rebuilt.
        setRetainInstance(true);

        eventList = new ArrayList<Event>();

        // Inflate the layout for this fragment
        View theView = inflater.inflate(R.layout.fragment_events, container, false);
        spinner = (Spinner) theView.findViewById(R.id.spinner);
        listView = (ExpandableListView) theView.findViewById(R.id.myListView);

        Button btnDate = (Button) theView.findViewById(R.id.btnDate1);
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // year, month and day start at 2014, 9 and 1, where DatePickerDialog counts months
                // from zero, so 9 is October; pickerListener stores each picked date there, so the
                // next dialog opens on it.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), pickerListener,year,month,day);
                datePickerDialog.show();
            }
        });

        // The dialog cannot be cancelled by the user. It is dismissed in the finally block of
        // onResultsSucceeded, so it stays up until a result arrives, or in onDetach when the
        // activity goes first.
        if (getActivity() != null){
            if(pd != null){
                pd = null;
            }

            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }
        // The reply arrives later through resultJSONListener, which reads spinner and listView, so
        // both must be assigned above before the request starts.
        GetEventList();

        return theView;

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (pd != null)
            pd.dismiss();
    }

    private void GetEventList()
    {

        SpeedwayHttpGet eventJson = new SpeedwayHttpGet(getActivity());
        // Credentials come from static fields on MainActivity; SpeedwayHttpGet receives them in
        // this order: username, password, URL, then an empty fourth value.
        String[] params = {MainActivity.username, MainActivity.password, "https://events.example/api/event/",""};
        eventJson.setOnResultsListener(new resultJSONListener());
        eventJson.execute(params);

    }


    /**
     * Expands every group the current adapter reports, so listAdapter must already be set on
     * listView.
     */
    private void expandAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++){
            listView.expandGroup(i);
        }
    }

    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++){
            listView.collapseGroup(i);
        }
    }

    private class resultJSONListener implements ResultsListeners.HttpResultsListener{
        @Override
        public void onResultsSucceeded(String result) {
            try{

                // With the fragment detached there is no Context for the adapters; the finally
                // block still dismisses the dialog.
                if(getActivity() == null){

                    return;
                }

                ParseEventJsonStringNew(result);
                // The spinner labels each entry with that Event's toString().
                spinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, eventList));

                // AbsSpinner.setAdapter selects position 0 when the list has items and -1 when it
                // is empty, so this is 0 or -1 here.
                iCurrentSelection = spinner.getSelectedItemPosition();
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // onItemSelected also fires for a selection that has not changed, and this
                        // check skips rebuilding the list then; with 3 events, setSelection(2)
                        // below reaches here with 2 against 0, so the list is rebuilt for the last
                        // event.
                        if(iCurrentSelection != position){
                            listAdapter =
                                    new GroupListAdapter(getActivity(), eventList.get(spinner.getSelectedItemPosition()).getEventGroups());

                            listView.setAdapter(listAdapter);
                            expandAll();
                        }
                        iCurrentSelection = position;
                    }
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }

                });

                //initialize listview
                if(iCurrentSelection  > -1)
                {
                    listAdapter =
                            new GroupListAdapter(getActivity(),eventList.get(iCurrentSelection ).getEventGroups());
                }
                else
                {
                    listAdapter =
                            new GroupListAdapter(getActivity(),null);
                }

                listView.setAdapter(listAdapter);
                listView.setOnChildClickListener(new SessionClickListener());
                // getView() returns the view built in onCreateView, which holds the empty
                // placeholder.
                listView.setEmptyView(getView().findViewById(R.id.empty_list_item));

                expandAll();

                // Selects the newest (last) event; with a single event this is already position 0,
                // and the list built above already shows it.
                if(eventList.size() >0){
                    spinner.setSelection(eventList.size()-1);
                }
            }finally{
                // Runs after an early return or an exception as well, so the dialog never stays up
                // once a reply arrives.
                pd.dismiss();
            }
        }

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    /**
     * Reads a nested format in which each event holds groups, each group holds sessions, and each
     * session holds results. On a JSONException it shows the exception text in a Toast, and events
     * parsed before the failure stay in eventList.
     */
    private void ParseEventJsonString(String AJson)
    {
        eventList.clear();


        try {
            JSONArray jsonArray = new JSONArray(AJson);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject c = jsonArray.getJSONObject(i);
                Event newEvent = new Event(
                        c.getInt("id"),
                        c.getString("name"),
                        c.getString("icon"),
                        c.getString("date"),
                        c.getString("country")
                );

                eventList.add(newEvent);

                JSONArray groupsArray = c.getJSONArray("groups");

                for (int i2 = 0; i2 < groupsArray.length(); i2++) {

                    JSONObject c2 = groupsArray.getJSONObject(i2);
                    EventGroup newGroup = new EventGroup(
                            c2.getInt("id"),
                            0,
                            c2.getString("name")
                    );

                    newEvent.getEventGroups().add(newGroup);

                    JSONArray sessionArray = c2.getJSONArray("sessions");

                    for (int i3 = 0; i3 < sessionArray.length(); i3++) {
                        JSONObject c3 = sessionArray.getJSONObject(i3);

                        EventSession newSession = new EventSession(
                                c3.getInt("id"),
                                c3.getInt("group"),
                                c3.getString("datetime"),
                                c3.getString("name"),
                                c3.getString("type")
                        );

                        newGroup.getEventSessions().add(newSession);

                        JSONArray resultArray = c3.getJSONArray("results");
                        for (int i4 = 0; i4 < resultArray.length(); i4++) {
                            JSONObject c4 = resultArray.getJSONObject(i4);

                            // Only the driver name is filled in; the other Competitor fields are 0
                            // or empty.
                            Competitor newComp = new Competitor(
                                    0,
                                    "",
                                    c4.getString("driver_name"),
                                    ""
                            );

                            EventSessionResult newSessionResult = new EventSessionResult(
                                    c4.getInt("id"),
                                    c4.getInt("session"),
                                    newComp,
                                    c4.getString("position"),
                                    c4.getString("total_time"),
                                    c4.getString("driver"),
                                    c4.getString("driver_name"),
                                    c4.getString("start_number"),
                                    0
                            );

                            newSession.getEventSessionResults().add(newSessionResult);
                        }
                    }
                }
            }
        }
        catch(JSONException e) {
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads a format in which each event has a flat groups array and a separate races array,
     * turning each race into a session with an empty type and no results. A JSONException is
     * ignored, so eventList keeps the events parsed before it.
     */
    private void ParseEventJsonStringNew(String AJson)
    {
        eventList.clear();


        try {
            JSONArray jsonArray = new JSONArray(AJson);


            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject c = jsonArray.getJSONObject(i);
                Event newEvent = new Event(
                        c.getInt("id"),
                        c.getString("name"),
                        c.getString("icon"),
                        c.getString("date"),
                        c.getString("country")
                );

                eventList.add(newEvent);

                JSONArray groupsArray = c.getJSONArray("groups");

                for (int i2 = 0; i2 < groupsArray.length(); i2++) {

                    JSONObject c2 = groupsArray.getJSONObject(i2);
                    // The event id passed is 0, so a group does not record which event owns it.
                    EventGroup newGroup = new EventGroup(
                            c2.getInt("id"),
                            0,
                            c2.getString("name")
                    );
                    newEvent.getEventGroups().add(newGroup);
                }

                JSONArray racesArray = c.getJSONArray("races");

                for (int i2 = 0; i2 < racesArray.length(); i2++) {

                    //for each race get the group
                    JSONObject c2 = racesArray.getJSONObject(i2);
                    JSONObject c3 = c2.getJSONObject("group");
                    EventSession newSession = new EventSession(
                            c2.getInt("id"),
                            c3.getInt("id"),
                            c2.getString("started_at"),
                            c2.getString("description"),
                            ""
                    );

                    //add the race to the group in the event
                    for(int itmp=0; itmp < newEvent.getEventGroups().size();itmp ++){
                        if(newEvent.getEventGroups().get(itmp).getID() == newSession.getEventGroupID()){
                            newEvent.getEventGroups().get(itmp).getEventSessions().add(newSession);
                        }
                    }
                }
            }
        }
        catch(JSONException e) {

        }
    }

    /**
     * This is the child listener set on listView. The spinner position picks the event, and
     * groupPosition and childPosition pick the group and session; getEventSessions sorts the list
     * before returning it, so childPosition counts in sorted order.
     */
    public class SessionClickListener implements ExpandableListView.OnChildClickListener{

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {

            Intent theIntent = new Intent(getActivity(),EventResultActivity.class );
            theIntent.putExtra("title",eventList.get(spinner.getSelectedItemPosition()).getEventGroups().get(groupPosition).getEventSessions().get(childPosition).getName());
            theIntent.putExtra("race_id",eventList.get(spinner.getSelectedItemPosition()).getEventGroups().get(groupPosition).getEventSessions().get(childPosition).getID());
            // The results list goes in as a Serializable extra.
            theIntent.putExtra("eventResults",eventList.get(spinner.getSelectedItemPosition()).getEventGroups().get(groupPosition).getEventSessions().get(childPosition).getEventSessionResults());
            // Request code 1234 comes back to onActivityResult, which only forwards it to super.
            startActivityForResult(theIntent, 1234);

            return true;
        }

    }
    /**
     * The picked date is only stored in the fields below, which the date button reads when it
     * opens the dialog.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
            year  = selectedYear;
            month = selectedMonth;
            day   = selectedDay;

        }
    };
    int year = 2014;
    int month = 9;
    int day = 1;

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Performs the same lookup as SessionClickListener, but sends no race_id and starts the
        // activity from the host activity without asking for a result.
        Intent theIntent = new Intent(getActivity(),EventResultActivity.class );
        theIntent.putExtra("title",eventList.get(spinner.getSelectedItemPosition()).getEventGroups().get(groupPosition).getEventSessions().get(childPosition).getName());
        theIntent.putExtra("eventResults", eventList.get(spinner.getSelectedItemPosition()).getEventGroups().get(groupPosition).getEventSessions().get(childPosition).getEventSessionResults());
        getActivity().startActivity(theIntent);

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {



        super.onActivityResult(requestCode, resultCode, data);
    }

}
