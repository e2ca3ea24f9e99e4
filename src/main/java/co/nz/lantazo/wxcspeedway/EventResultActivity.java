/*
 * Shows a race's results as two side-by-side tables: a narrow one with position and competitor,
 * and a detail one with total time plus, in landscape only, last lap, lap number, best lap and gap
 * to the leader. Results come back from an HTTP JSON request through SpeedwayHttpGet. Its listener
 * parses them into eventSessionResults, which is cleared and refilled in place, and then redraws
 * the tables. The refresh button starts a Handler loop that refetches every mInterval ms until
 * onDestroy removes it. Orientation changes flip showDetails and rebuild both tables, so drawing
 * needs the views and lists set up in onCreate.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventResultActivity extends Activity {

    /**
     * Results in display order, one entry per driver in the latest response; DisplayScoreboard
     * reads index 0 as the leader.
     */
    ArrayList<EventSessionResult> eventSessionResults;
    ArrayList<EventSessionResult> resultsLastLap;
    /**
     * Competitors whose LapTimeList holds per-lap data, searched by getStringID; it starts empty
     * in onCreate.
     */
    ArrayList<Competitor> competitorList;

    /**
     * Rows are added to tl and tlDetail in pairs, so row k of each table belongs to the same
     * driver.
     */
    TableLayout tl;
    TableLayout tlDetail;
    ImageView imgStatus;

    RelativeLayout rlTop;
    Button btnTest;
    /**
     * True in landscape, set by onConfigurationChanged; it decides whether the header and every
     * row get the four extra detail columns.
     */
    Boolean showDetails = false;
    /**
     * Used as the top padding of both tables and the padding between columns, multiplied by
     * display density, e.g. 30 * 3.0 = 90 px.
     */
    final int columnGap = 30; //measured as DP
    /**
     * Minimum row height in dp, e.g. 40 * 3.0 = 120 px; the position and total-time cells copy it
     * so their text centres vertically.
     */
    final int rowHeight = 40; //measured as DP
    ListView lstBoxScore;
    TextView lblLapCount;

    /**
     * refreshCount counts race-result responses and is shown as the refresh button's label.
     */
    int race_id = 0, refreshCount = 0;
    /**
     * Largest lap-list size seen so far; lapStatus changes only when a longer list arrives.
     */
    int lapCounts = 0;
    String lapStatus = "";
    int haltCounts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Portrait is locked during creation; onResume later allows all sensor orientations.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_event_result);

        tl = (TableLayout) findViewById(R.id.tableLayout);
        tlDetail = (TableLayout) findViewById(R.id.tlDetails);
        lstBoxScore = (ListView) findViewById(R.id.lstBoxScore);
        lstBoxScore.setVisibility(View.GONE);
        lblLapCount = (TextView) findViewById(R.id.lblLapCounts);
        imgStatus = (ImageView) findViewById(R.id.imgStatus);
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);

        // get the data passed to this screen
        Bundle extra = getIntent().getExtras();
        setTitle("Event Result");

        if (extra != null) {
            // Later parses clear and refill this same list, and DisplayScoreboard reads it, so it
            // must be non-null before either runs; without the extra an empty list stands in.
            eventSessionResults = (ArrayList<EventSessionResult>) extra.get("eventResults");

            setTitle("Event Result for " + extra.getString("title"));
            TextView lblResultTitle = (TextView) findViewById(R.id.lblRaceResultsTitle);
            lblResultTitle.setText(extra.getString("title"));
            race_id = extra.getInt("race_id");

            // The response is handled by resultJSONListener, which parses it into
            // eventSessionResults and redraws.
            getRaceResult();
        }

        if (eventSessionResults == null)
            eventSessionResults = new ArrayList<>();
        resultsLastLap = new ArrayList<>();
        competitorList = new ArrayList<>();

        Toast.makeText(this, "Rotate for more info", Toast.LENGTH_SHORT).show();
        // stopRepeatingTask in onDestroy uses this handler, so it depends on onCreate having run.
        mHandler = new Handler();

        btnTest = (Button) findViewById(R.id.btnTest);
        btnTest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //refresh here
                DisplayScoreboard();
                // Each click runs the checker at once and queues its next run; onDestroy removes
                // every queued run.
                startRepeatingTask();
            }
        });
        // The result code reaches the caller when this screen finishes.
        setResult(1234);
    }

    // a function to check whether the parsed string is an integer or not
    private static boolean isInteger(String s) {
        // Returns true only when parseInt succeeds, e.g. "12" gives true, while "12.5", "" or null
        // give false because each throws NumberFormatException.
        boolean isValidInteger = false;
        try {
            Integer.parseInt(s);

            // s is a valid integer
            isValidInteger = true;
        } catch (NumberFormatException ex) {
            // s is not an integer
        }

        return isValidInteger;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once resumed the screen may rotate. Calling onConfigurationChanged directly syncs
        // showDetails with the current orientation and draws the tables.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds both tables from scratch on every call. The header goes in only at j == 0, so an
     * empty list leaves both tables empty and the lap label unchanged.
     */
    public void DisplayScoreboard() {

        final float scale = getResources().getDisplayMetrics().density;

        tl.removeAllViews();
        tlDetail.removeAllViews();

        for (int j = 0; j < eventSessionResults.size(); j++) {

            tl.setPadding(0, (int) (columnGap * scale), 0, 0);
            tlDetail.setPadding(0, (int) (columnGap * scale), 0, 0);

            if (j == 0) {
                InsertHeader();
            }

            // The label always shows the leader's laps to go, which is 9999 when the server sent
            // null for it.
            lblLapCount.setText(String.valueOf(eventSessionResults.get(0).getLapsToGo()));

            int trMinWidth = 0, temp = 0;

            // Uses the shorter display side, e.g. 1080x1920 gives temp 1080 and trMinWidth 1080 /
            // 2 + 10 = 550 px.
            if (this.getWindowManager().getDefaultDisplay().getWidth() > this.getWindowManager().getDefaultDisplay().getHeight())
                temp = this.getWindowManager().getDefaultDisplay().getHeight();
            else
                temp = this.getWindowManager().getDefaultDisplay().getWidth();

            // minimum row width is derived from the shorter screen side
            trMinWidth = temp / 2 + 10;

            final TableRow tr = new TableRow(this);
            final TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);

            // A 2 px bottom margin separates the bordered data rows.
            lp.setMargins(0, 0, 0, 2);
            tr.setBackgroundResource(R.drawable.border);
            tr.setLayoutParams(lp);
            tr.setMinimumHeight((int) (rowHeight * scale));
            tr.setMinimumWidth(trMinWidth);

            final TableRow trDetail = new TableRow(this);
            final TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);

            lp2.setMargins(0, 0, 0, 2);
            trDetail.setBackgroundResource(R.drawable.border);
            trDetail.setLayoutParams(lp2);
            trDetail.setMinimumHeight((int) (rowHeight * scale));
            // The detail row takes the rest of the display width, e.g. 1080 - 550 = 530 px in
            // portrait or 1920 - 550 = 1370 px in landscape.
            trDetail.setMinimumWidth(this.getWindowManager().getDefaultDisplay().getWidth() - trMinWidth);

            TextView textview = new TextView(this);
            textview.setPadding((int) (columnGap * scale), 0, 0, 0);
            textview.setText(eventSessionResults.get(j).getPosition());
            textview.setHeight(tr.getMinimumHeight());
            textview.setGravity(Gravity.CENTER_VERTICAL);
            tr.addView(textview);

            TextView textview1 = new TextView(this);
            textview1.setPadding((int) (columnGap * scale), 0, 0, 0);
            textview1.setText(eventSessionResults.get(j).getDriverID() + " " + eventSessionResults.get(j).getDriverName());
            textview1.setTag(eventSessionResults.get(j).getDriver());
            tr.addView(textview1);

            if (showDetails) {
                TextView textview3 = new TextView(this);
                    textview3.setPadding((int) (columnGap * scale), 0, 0, 0);

                getLastLap(eventSessionResults.get(j).getDriverID());

                // Shows the seconds of the last_lap object from the race-result JSON, or "..."
                // when the server sent null.
                if (eventSessionResults.get(j).getLastLapTime() != null)
                    textview3.setText(String.valueOf(eventSessionResults.get(j).getLastLapTime().getLapTime_Seconds()));
                else
                    textview3.setText("...");
                trDetail.addView(textview3);

                TextView textview4 = new TextView(this);
                textview4.setPadding((int) (columnGap * scale), 0, 0, 0);
                if (eventSessionResults.get(j).getLastLapTime() != null)
                    textview4.setText(String.valueOf(eventSessionResults.get(j).getLastLapTime().getID()));
                else
                    textview4.setText("...");
                trDetail.addView(textview4);

                TextView textview5 = new TextView(this);
                textview5.setPadding((int) (columnGap * scale), 0, 0, 0);
                if (eventSessionResults.get(j).getBestLapTime() != null)
                    textview5.setText(eventSessionResults.get(j).getBestLapTime().getLapTime_Seconds());
                else
                    textview5.setText("...");
                // Purple marks the one row that parseRaceResultJsonString flagged as having the
                // fastest positive best lap.
                if (eventSessionResults.get(j).getIsTheBestLapResult()) {
                        textview5.setTextColor(getResources().getColor(R.color.purple));
                }
                trDetail.addView(textview5);

                TextView textview6 = new TextView(this);
                textview6.setPadding((int) (columnGap * scale), 0, 0, 0);

                // Diff column: blank for the leader, a lap gap when the lap numbers differ, a time
                // gap when they match.
                if (j == 0)
                    textview6.setText(""); // the leader has no difference
                else {
                    if (eventSessionResults.get(j).getLastLapTime() != null &&
                            eventSessionResults.get(0).getLastLapTime() != null) {
                        // Lap numbers are compared against the leader, e.g. driver on lap 10 and
                        // leader on lap 12 gives 10 - 12 = -2 and "-2 lap".
                        if (eventSessionResults.get(j).getLastLapTime().getID() - eventSessionResults.get(0).getLastLapTime().getID() == 0) {
                            // This text is always replaced below, either by the gap or by an empty
                            // string.
                            textview6.setText("Time Difference");

                            // Need to compare time
                            try {
                                // Both totals get the same fixed day prefix, so only their
                                // time-of-day part differs and the difference of the two instants
                                // is the gap.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
                                Date parsedTimeStamp1 = dateFormat.parse("2014-08-22 " + eventSessionResults.get(0).getTotalTime());
                                Date parsedTimeStamp2 = dateFormat.parse("2014-08-22 " + eventSessionResults.get(j).getTotalTime());

                                // Example: totals 00:01:05.250 and 00:01:07.040 differ by 1790 ms,
                                // giving seconds 1 and millis "790", so the cell shows "1.790". A
                                // 2005 ms gap gives millis "5", padded to "005".
                                long timeDiff = (parsedTimeStamp2.getTime() - parsedTimeStamp1.getTime()) % 60000;
                                long seconds = (parsedTimeStamp2.getTime() - parsedTimeStamp1.getTime()) / 1000;

                                // pad the milliseconds to three digits
                                String millis = String.valueOf(timeDiff % 1000);
                                if (millis.length() == 1) millis = "00" + millis;
                                else if (millis.length() == 2) millis = "0" + millis;

                                textview6.setText(String.valueOf(seconds) + "." + millis);

                            } catch(Exception e) {
                                textview6.setText("");
                            }

                        } else {
                            String a = String.valueOf((eventSessionResults.get(j).getLastLapTime().getID() - eventSessionResults.get(0).getLastLapTime().getID()));
                            textview6.setText(a + " lap");
                        }
                    } else
                        textview6.setText("");
                }
                trDetail.addView(textview6);

            }

            // Total time is always the last detail column, so in portrait it is the only one.
            TextView textview2 = new TextView(this);
            textview2.setPadding((int) (columnGap * scale), 0, (int) (columnGap * scale), 0);
            textview2.setGravity(Gravity.CENTER_VERTICAL);
            textview2.setHeight(tr.getMinimumHeight());

            textview2.setText(eventSessionResults.get(j).getTotalTime());
            trDetail.addView(textview2);

            // Both tables get their row in the same pass to keep them aligned.
            tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            tlDetail.addView(trDetail, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

            posReloaded = false;
        }
    }

    /**
     * Wraps the whole current text in a URLSpan with target "#" so it renders as a link. The text
     * is replaced by a spannable copy; empty text gets a zero-length span.
     */
    public static void makeTextViewHyperlink(TextView tv) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(tv.getText());
        ssb.setSpan(new URLSpan("#"), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Header labels match, in the same order, the cells DisplayScoreboard builds per row. Both
     * read showDetails during one DisplayScoreboard call, so the column counts agree.
     */
    private void InsertHeader() {
        final float scale = getResources().getDisplayMetrics().density;

        final TableRow tr = new TableRow(this);
        final TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);

        // A 20 px bottom margin sets the header apart from the data rows, which use 2 px.
        lp.setMargins(0, 0, 0, 20);
        tr.setBackgroundResource(R.drawable.border);
        tr.setLayoutParams(lp);

        final TableRow trDetail = new TableRow(this);
        final TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);

        lp2.setMargins(0, 0, 0, 20);
        trDetail.setBackgroundResource(R.drawable.border);
        trDetail.setLayoutParams(lp2);

        TextView textview = new TextView(this);
        textview.setText("Position");

        tr.addView(textview);

        TextView textview1 = new TextView(this);
        textview1.setPadding((int) (columnGap * scale), 0, 0, 0);
        textview1.setText("Competitor");
        tr.addView(textview1);

        if (showDetails) {
            TextView textview3 = new TextView(this);
            textview3.setPadding((int) (columnGap * scale), 0, 0, 0);
            textview3.setText("Last Lap");
            trDetail.addView(textview3);

            TextView textview4 = new TextView(this);
            textview4.setPadding((int) (columnGap * scale), 0, 0, 0);
            textview4.setText("Lap");
            trDetail.addView(textview4);

            TextView textview5 = new TextView(this);
            textview5.setPadding((int) (columnGap * scale), 0, 0, 0);
            textview5.setText("Best Lap");
            trDetail.addView(textview5);

            TextView textview6 = new TextView(this);
            textview6.setPadding((int) (columnGap * scale), 0, 0, 0);
            textview6.setText("Diff");
            trDetail.addView(textview6);
        }

        TextView textview2 = new TextView(this);
        textview2.setPadding((int) (columnGap * scale), 0, 0, 0);
        textview2.setText("Total Time");
        trDetail.addView(textview2);

        tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        // The header detail row is FILL_PARENT, while data detail rows are added with
        // WRAP_CONTENT.
        tlDetail.addView(trDetail, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only landscape or portrait trigger a redraw; any other orientation value leaves showDetails
     * and the tables as they were. onResume also calls this directly.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showDetails = true;
            DisplayScoreboard();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showDetails = false;
            DisplayScoreboard();
        }
    }

    /**
     * Lap-time replies only update competitor lap lists and the lap label; no redraw follows.
     */
    private class resultLapTimeJSONListener implements ResultsListeners.HttpResultsListener {
        @Override
        public void onResultsSucceeded(String result) {
            parseLapTimeResultJsonString(result);
        }
    }

    /**
     * Race-result replies are parsed and redrawn, and the button label shows how many replies have
     * arrived.
     */
    private class resultJSONListener implements ResultsListeners.HttpResultsListener {
        @Override
        public void onResultsSucceeded(String result) {
            parseRaceResultJsonString(result);
            DisplayScoreboard();
            refreshCount++;
            btnTest.setText(String.valueOf(refreshCount));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued runs stops the checker from fetching after the screen is destroyed.
        stopRepeatingTask();
    }

    /*
    *  Polling position change function
     */
    private int mInterval = 5000; // 5 seconds
    /**
     * The switch below is on msg.arg1 and has only a default branch, so every message shows the
     * toast and queues another EVENT1 message 5000 ms later.
     */
    private final int EVENT1 = 1;
    Boolean posReloaded = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                default: {
                    Toast.makeText(getApplicationContext(), "Unhandled", Toast.LENGTH_SHORT).show();

                    Message msgx = handler.obtainMessage(EVENT1);
                    handler.sendMessageDelayed(msgx, 5000);
                    break;
                }
            }
        }
    };

    private Handler mHandler;

    /**
     * Each run fetches, then reposts itself after mInterval.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            getRaceResult();
            // The next run is posted right after this fetch starts, so fetches are mInterval apart
            // whether or not a reply has arrived.
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    void startRepeatingTask() {
        // The first fetch happens immediately on the caller's thread; later ones come from
        // mHandler.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // Removes pending runs only; a request already sent still reaches its listener.
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * SpeedwayHttpGet gets four strings in this order: username, password, URL built from race_id,
     * and an empty apiVersion. Credentials come from MainActivity's static fields.
     */
    private void getRaceResult() {
        SpeedwayHttpGet eventJson = new SpeedwayHttpGet(this);

        String username = MainActivity.username;
        String password = MainActivity.password;
        String url = String.format("https://results.example/api/event-race/%s/", String.valueOf(race_id));
        String apiVersion = "";
        eventJson.setOnResultsListener(new EventResultActivity.resultJSONListener());
        eventJson.execute(new String[]{username, password, url, apiVersion});
    }

    /**
     * Linear search by driver ID that returns the first match or null; a null ID on a stored
     * result would throw at equals.
     */
    private EventSessionResult getEventSessionResult(String ADriverID) {
        EventSessionResult theResult = null;

        for (int i = 0; i < eventSessionResults.size(); i++) {
            if (eventSessionResults.get(i).getDriverID().equals(ADriverID)) {
                theResult = eventSessionResults.get(i);
                break;
            }
        }

        return theResult;
    }

    /**
     * The list is cleared first, so the lookup below matches only a driver already added from this
     * same response. A repeated driver entry updates that object instead of adding a second row.
     */
    private void parseRaceResultJsonString(String AJson) {

        eventSessionResults.clear();

        try {
            JSONObject root = new JSONObject(AJson);
            // A missing "results" array throws JSONException; the finally block still redraws, now
            // with an empty list.
            JSONArray jsonArray = root.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                Competitor newCompetitor = new Competitor(0, c.getString("driver"), c.getString("driver_name"), "");

                int lapsToGo = 0;

                // A null laps_to_go is stored as 9999.
                if (c.isNull("laps_to_go"))
                    lapsToGo = 9999;
                else
                    lapsToGo = c.getInt("laps_to_go");

                EventSessionResult newResult = getEventSessionResult(c.getString("driver"));
                if (newResult != null) {

                    // For a repeated driver, the previous position takes the old current one and
                    // the current position becomes this array index.
                    newResult.setPosition(c.getString("position"));

                    // update position info
                    newResult.setPreviousPosition(newResult.getCurrentPosition());
                    newResult.setCurrentPosition(i);

                } else {

                    // unable to retrieve existing result, create a new result object to store data.
                    newResult = new EventSessionResult(c.getInt("id"), 0,
                            newCompetitor,
                            c.getString("position"), c.getString("total_time"),
                            c.getString("driver"), // used as ID here
                            c.getString("driver_name"), c.getString("start_number"),
                            lapsToGo);

                    // note update change info
                    newResult.setPreviousPosition(i);
                    // A new entry starts with previous and current both at its index and a change
                    // of 0, so it shows no movement.
                    newResult.setCurrentPosition(i);
                    newResult.setPositionChange(0);

                    eventSessionResults.add(newResult);
                }

                // best_lap and last_lap are parsed into LapTime with the same twelve keys; any
                // missing key throws and ends the whole parse with the list only partly filled.
                if (c.isNull("best_lap")) {

                    newResult.setBestLapTime(null);

                } else {

                    JSONObject bestLap = c.getJSONObject("best_lap");

                    LapTime newLapTime = new LapTime(bestLap.getInt("lap"), bestLap.getInt("position"),
                            bestLap.getString("race"), bestLap.getString("driver"), bestLap.getString("flag_status"),
                            bestLap.getString("laptime"), bestLap.getString("laptime_seconds"),
                            bestLap.getString("total_time"), bestLap.getString("total_time_seconds"), bestLap.getString("average_speed_kph"),
                            bestLap.getString("updated_at"), bestLap.getString("created_at"));

                    newResult.setBestLapTime(newLapTime);
                }

                if (c.isNull("last_lap")) {

                    newResult.setLastLapTime(null);

                } else {

                    JSONObject lastLap = c.getJSONObject("last_lap");

                    LapTime newLapTime = new LapTime(lastLap.getInt("lap"), lastLap.getInt("position"),
                            lastLap.getString("race"), lastLap.getString("driver"), lastLap.getString("flag_status"),
                            lastLap.getString("laptime"), lastLap.getString("laptime_seconds"),
                            lastLap.getString("total_time"), lastLap.getString("total_time_seconds"), lastLap.getString("average_speed_kph"),
                            lastLap.getString("updated_at"), lastLap.getString("created_at"));

                    newResult.setLastLapTime(newLapTime);
                }
            }

            // find the fastest best lap time here
            // converting the lap time to float may fail, so it is guarded
            float iBestTime = 99999, iComparedTime;
            // iBestIndex -1 means none found; any positive time below 99999 can win. Example: best
            // laps "61.2", "0", "x", "59.8" skip "0" through the > 0 test and "x" through the
            // caught exception, so index 3 wins.
            int iBestIndex = -1;

            for (int i = 0; i < eventSessionResults.size(); i++) {
                EventSessionResult theResult = eventSessionResults.get(i);
                // Flags are reset on every parse so at most one row is marked.
                theResult.setIsTheBestLapResult(false);

                try {
                    iComparedTime = Float.valueOf(theResult.getBestLapTime().getLapTime_Seconds());

                    if (iComparedTime > 0 && iBestTime > iComparedTime) {
                        iBestTime = iComparedTime;
                        iBestIndex = i;
                    }
                } catch (Exception e) {

                }
            }

            // No result is flagged when none has a positive best lap.
            if (iBestIndex > -1)
                eventSessionResults.get(iBestIndex).setIsTheBestLapResult(true);

        } catch (JSONException e) {
            // After a JSON error the parse stops here, but the finally block still redraws with
            // whatever was added.
            return;
        } finally {
            DisplayScoreboard();
        }
    }

    /**
     * Works like getRaceResult, but the URL filters laps by race and driver and the reply goes to
     * resultLapTimeJSONListener.
     */
    private void getLapTimeInfo(String driverID) {
        SpeedwayHttpGet eventJson = new SpeedwayHttpGet(this);

        String username = MainActivity.username;
        String password = MainActivity.password;
        String url = String.format("https://results.example/api/event-race-lap/?race=%s&driver=%s", String.valueOf(race_id), driverID);
        String apiVersion = "";
        eventJson.setOnResultsListener(new EventResultActivity.resultLapTimeJSONListener());
        eventJson.execute(new String[]{username, password, url, apiVersion});
    }

    /**
     * Expects a bare JSON array of laps. The competitor is matched from the first entry whose
     * driver is in competitorList. With no break, the last matching competitor wins, and its list
     * is cleared once. Laps before the match are dropped, and every later lap is appended whatever
     * its driver.
     */
    private void parseLapTimeResultJsonString(String AJson) {

        Competitor theCompetitor = null;

        try {
            JSONArray jsonArray = new JSONArray(AJson);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                LapTime newLapTime = new LapTime(c.getInt("lap"), c.getInt("position"),
                        c.getString("race"), c.getString("driver"), c.getString("flag_status"),
                        c.getString("laptime"), c.getString("laptime_seconds"),
                        c.getString("total_time"), c.getString("total_time_seconds"), c.getString("average_speed_kph"),
                        c.getString("updated_at"), c.getString("created_at"));

                if (theCompetitor == null) {
                    for (int j = 0; j < competitorList.size(); j++) {
                        if (c.getString("driver").equals(competitorList.get(j).getStringID())) {
                            theCompetitor = competitorList.get(j);
                            theCompetitor.LapTimeList.clear();
                        }
                    }
                }

                if (theCompetitor != null) theCompetitor.LapTimeList.add(newLapTime);
            }
        } catch (JSONException e) {
            return;
        } finally {
            // Runs after a JSON error too, so a partly filled lap list still updates the label.
            if (theCompetitor != null) {

                // Example: lapCounts 10 and a 12-lap list set lapCounts to 12 and take the status
                // from element 11. A shorter or equal list keeps the old status, which is shown
                // again.
                if (theCompetitor.LapTimeList.size() > lapCounts) {
                    lapCounts = theCompetitor.LapTimeList.size();
                    lapStatus = theCompetitor.LapTimeList.get(theCompetitor.LapTimeList.size() - 1).getFlag_Status();
                }

                lblLapCount.setText(lapStatus);
            }
        }
    }

    /**
     * Returns the first competitor whose getStringID equals driverID, or null; a null driverID
     * throws NullPointerException at equals.
     */
    private Competitor getCompetitor(String driverID) {

        Competitor c = null;

        for (int i = 0; i < competitorList.size(); i++) {
            if (driverID.equals(competitorList.get(i).getStringID())) {
                c = competitorList.get(i);
                break;
            }
        }

        return c;
    }

    /**
     * Same search as getCompetitor; returns the final entry of that competitor's lap list, or null
     * when there is no competitor or the list is empty.
     */
    private LapTime getLastLap(String driverID) {

        Competitor c = null;
        LapTime l = null;

        for (int i = 0; i < competitorList.size(); i++) {
            if (driverID.equals(competitorList.get(i).getStringID())) {
                c = competitorList.get(i);
                break;
            }
        }

        // if there is a record for this driver, and it has at least 1 lap entry, get the last one
        if ((c != null) && c.LapTimeList.size() > 0) l = c.LapTimeList.get(c.LapTimeList.size() - 1);

        return l;

    }


}
