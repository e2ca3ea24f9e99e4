/*
 * Shows a live speedway scoreboard fed by a WebSocket. Each text message is parsed first as race
 * info (run id and title), then as results, which rebuild a list of EventSessionResult entries and
 * redraw two side-by-side tables. tl holds position and competitor, and tlDetail holds the lap
 * data, so the header and row builders must add matching columns for the current orientation.
 * onResume connects and starts a checker that reconnects every five seconds, and onPause stops the
 * checker and disconnects. Landscape sets showDetails, which adds the lap, best-lap, gap and
 * total-time columns.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveSocketFragment extends Fragment {

	/**
	 * Shows the countdown started in onCreateView.
	 */
	TextView lblTemp;
	CountDownTimer tCountDownTimer;
	/**
	 * Left table: position and competitor for each row. tlDetail sits beside it with the lap
	 * columns, and rows are added to both in step so they line up.
	 */
	TableLayout tl;
	TableLayout tlDetail;
	TextView lblTitle;
	TextView lblLapsToGo;
	ImageView imgStatus;
	/**
	 * Both values are in dp and are multiplied by the display density before use, so at density
	 * 2.0 the gap is 60 px and a row is at least 80 px tall.
	 */
	final int columnGap = 30;
	final int rowHeight = 40;
	
	/**
	 * True in landscape; decides which columns InsertHeader and DisplayScoreboard build.
	 */
	Boolean showDetails = false;
	
	private Handler mHandler;
	/**
	 * Milliseconds between connection checks by mStatusChecker.
	 */
	private int mInterval = 5000; 
	
	/**
	 * Zero means no active race, and parseRaceInfoJsonString clears both tables in that case.
	 */
	int runID = 0;
	String startedAt = "";
	String fTitle = "";
	String fFlagStatus = "";
	
	/**
	 * Kept in the order the server sends; index 0 is treated as the leader for laps-to-go and for
	 * the gap column.
	 */
	ArrayList<EventSessionResult> eventSessionResults; 
	
	   @Override
	   public void onConfigurationChanged(Configuration newConfig) {
	       super.onConfigurationChanged(newConfig);
	       if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
	        	showDetails = true;
				DisplayScoreboard();
	       } 
	       else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	    showDetails = false;
				DisplayScoreboard();
	       }
	   }
	
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    // Keeps the fragment instance, and so its fields and cached results, across activity
	    // recreation.
	    setRetainInstance(true);
	    
	    View theView;
	    theView = inflater.inflate(R.layout.fragment_live, container, false);
	    
	    lblTemp = (TextView)theView.findViewById(R.id.lblTemp);
	    
	    // Five-minute countdown that ticks each second and is shown only in lblTemp.
	    tCountDownTimer = new CountDownTimer(300000, 1000) {

	        public void onTick(long millisUntilFinished) {
	        	lblTemp.setText("seconds remaining:" + millisUntilFinished / 1000);
	        }

	        public void onFinish() {
	        	lblTemp.setText("Done!");
	        }
	     };
	     tCountDownTimer.start();
		
		tl = (TableLayout) theView.findViewById(R.id.tableLayout);
    	tlDetail = (TableLayout) theView.findViewById(R.id.tlDetails);
    	// Stretching lets the detail columns share whatever width is left beside the left table.
    	tlDetail.setStretchAllColumns(true);

		lblTitle = (TextView)theView.findViewById(R.id.lblRaceResultsTitle);
		lblLapsToGo = (TextView)theView.findViewById(R.id.lblLapsToGo);
		imgStatus = (ImageView)theView.findViewById(R.id.imgStatus);
		
		// Created here and afterwards only cleared, so the parsers and DisplayScoreboard can rely
		// on it being non-null once the view exists.
		eventSessionResults = new ArrayList<EventSessionResult>();
		
		// Created on the main thread, so the status checker posted to it also runs there and may
		// touch views.
		mHandler = new Handler();
		
		Toast.makeText(getActivity(), "Rotate for more info", Toast.LENGTH_SHORT).show();
		
		return theView;
	 }

	
	private void connectWebSocket()
	{
		try
		{
			// The same handler object is reused for every reconnect attempt made by the status
			// checker.
			if (this.mWebSocketHandler == null)
			{
				mWebSocketHandler = new WebSocketHandler()
				{
					@Override
					public void onOpen()
					{
						Log.i("Websocket", "Opened");
					}

					@Override
					public void onTextMessage(String payload)
					{
						Log.i("Websocket", "payload");
						
						// Race info is parsed first because a payload without a run clears the
						// tables; the result parse then rebuilds and redraws them from the same
						// payload.
						parseRaceInfoJsonString(payload);
						parseRaceResultJsonString(payload);

					}

					@Override
					public void onClose(int code, String reason)
					{
						Log.i("Websocket", "Closed");
					}
				};
			}
			mNewConnection.connect("ws://live.example:8008/live-race/", mWebSocketHandler);
			
		}
		catch (WebSocketException e)
		{
			// A failed connect is only logged; the status checker retries on its next run.
			Log.i("ERROR", e.toString());
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Rotation is allowed only while this screen is in front, and rotation is what drives
		// onConfigurationChanged.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		connectWebSocket();
		// Runs one connection check at once and schedules the rest.
		startRepeatingTask();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Stops the checker before disconnecting so it cannot reconnect right afterwards.
		stopRepeatingTask();
		// Locks the activity back to portrait and lets the screen sleep again for whatever is
		// shown next.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The countdown started with this view stops with it.
		tCountDownTimer.cancel();
	}
	
	/**
	 * HTTP callback that only rebuilds the results.
	 */
	private class resultJSONListener implements ResultsListeners.HttpResultsListener {
	    @Override
	    public void onResultsSucceeded(String result) {
			parseRaceResultJsonString(result);
	    }
	}
	
	/**
	 * HTTP callback that handles a race-info response the same way as a WebSocket message.
	 */
	private class resultRaceInfoJSONListener implements ResultsListeners.HttpResultsListener {
	    @Override
	    public void onResultsSucceeded(String result) {
			parseRaceInfoJsonString(result);
			parseRaceResultJsonString(result);
	    }
	}

	private void getRaceResult()
	{
	}
	
	private void getRaceInfo()
	{
		// Passes four positional parameters: the username and password from MainActivity, the
		// endpoint, and an empty fourth value. The response goes to resultRaceInfoJSONListener.
		SpeedwayHttpGet eventJson = new SpeedwayHttpGet(this.getActivity());
		String[] params = new String[4];
		params[0] = MainActivity.username;
		params[1] = MainActivity.password;
		
		params[2] = String.format("https://live.example/api/event-race/active/");
		params[3] = "";
		eventJson.setOnResultsListener(new resultRaceInfoJSONListener());
		eventJson.execute(params);
	}
	
	private void parseRaceResultJsonString(String AJson)
	{

		// Cleared up front so a payload that fails to parse leaves no stale rows from the previous
		// message.
		eventSessionResults.clear();
		
		try {
			
			JSONObject root = new JSONObject(AJson);
			
			JSONArray jsonArray = root.getJSONArray("results");
			
		    for(int i= 0; i < jsonArray.length(); i++){
		        JSONObject c = jsonArray.getJSONObject(i);

		        // The competitor is built from the driver id and name only; its other arguments
		        // are a zero and an empty string.
		        Competitor newCompetitor = new Competitor(0, c.getString("driver"), c.getString("driver_name"), "");

		        // 9999 marks an unknown laps-to-go value; DisplayScoreboard hides the label when
		        // the leader has this value.
		        int lapsToGo = 9999;
		        if (c.isNull("laps_to_go") == true)
		        	lapsToGo = 9999;
		        else
		        	lapsToGo = c.getInt("laps_to_go");
		        	
		        
		        EventSessionResult newResult = new EventSessionResult(c.getInt("id"), 0, newCompetitor,
		        		c.getString("position"), c.getString("total_time"), c.getString("driver"),
		        		c.getString("driver_name"), c.getString("start_number"), lapsToGo);
		        eventSessionResults.add(newResult);
		        
		        // best_lap and last_lap are each either null or an object with the full set of lap
		        // fields. A field missing from that object throws and ends the whole parse.
		        if (c.isNull("best_lap") == true)
		        {
		        	newResult.setBestLapTime(null);
		        }
		        else
		        {
			        JSONObject bestLap= c.getJSONObject("best_lap");

			        LapTime newLapTime = new LapTime(bestLap.getInt("lap"), bestLap.getInt("position"), bestLap.getString("race"),
			        		bestLap.getString("driver"), bestLap.getString("flag_status"), bestLap.getString("laptime"), bestLap.getString("laptime_seconds"),
			        		bestLap.getString("total_time"), bestLap.getString("total_time_seconds"), bestLap.getString("average_speed_kph"),
			        		bestLap.getString("updated_at"), bestLap.getString("created_at"));
			        
			        newResult.setBestLapTime(newLapTime);
		        }
		        
		        if (c.isNull("last_lap") == true)
		        {
		        	newResult.setLastLapTime(null);
		        }
		        else
		        {
			        JSONObject lastLap = c.getJSONObject("last_lap");
	
			        LapTime newLapTime = new LapTime(lastLap.getInt("lap"), lastLap.getInt("position"), lastLap.getString("race"),
			        		lastLap.getString("driver"), lastLap.getString("flag_status"), lastLap.getString("laptime"), lastLap.getString("laptime_seconds"),
			        		lastLap.getString("total_time"), lastLap.getString("total_time_seconds"), lastLap.getString("average_speed_kph"),
			        		lastLap.getString("updated_at"), lastLap.getString("created_at"));
			        
			        newResult.setLastLapTime(newLapTime);
		        }
		        
		    };
		    
		    // The flag is read after the loop, so a results array that fails to parse leaves the
		    // previous flag image in place.
		    String flagStatus = root.getString("flag_status");
		    fFlagStatus = flagStatus;
		    imgStatus.setVisibility(View.VISIBLE);
		    
		    if (flagStatus.equals("Green"))
		    {
		    	imgStatus.setImageResource(R.drawable.flag_green2);
		    }
		    else if (flagStatus.equals("Red"))
		    {
		    	imgStatus.setImageResource(R.drawable.flag_red2);
		    }
		    else if (flagStatus.equals("Yellow"))
		    {
		    	imgStatus.setImageResource(R.drawable.flag_yellow2);
		    }
		    else if (flagStatus.equals("Finish"))
		    {
		    	imgStatus.setImageResource(R.drawable.flag_finish2);
		    }
		    else
		    {
		    	// Any flag text other than the four known values shows the yellow flag.
		    	imgStatus.setImageResource(R.drawable.flag_yellow2);
		    }
		    
		}
		catch (JSONException e) 
		{
			// The finally block still runs, so the board is redrawn with whatever entries were
			// added before the failure.
			return;
		}
		finally
		{
		   DisplayScoreboard();
		}
	}
	
	
	/**
	 * Reads group.name and shortens two class names. A name containing both "2" and "Midget"
	 * becomes "F2 Midgets". A name containing "TQ", or both "Quarter" and "Three", becomes "TQ",
	 * because && binds tighter than ||; for example "Three Quarter Midgets" gives "TQ". A missing
	 * group or name yields an empty string.
	 */
	private String getGroupName(JSONObject aJsonObject)
	{
		String groupName = "";
			
		try
		{
			JSONObject groupJSONStr = aJsonObject.getJSONObject("group");
			groupName = groupJSONStr.getString("name");
			if (groupName.contains("2") && groupName.contains("Midget"))
			{
				groupName = "F2 Midgets";	
			}
			else if (groupName.contains("TQ") || groupName.contains("Quarter") && groupName.contains("Three"))
			{
				groupName = "TQ";
			}
		}
		catch(JSONException e)
		{
			groupName = "";
		}
		return groupName;
	}

	private void parseRaceInfoJsonString(String AJson)
	{
		// Messages can arrive after the fragment has left its activity, and view updates are
		// skipped then.
		if (this.getActivity() == null)
			return;
			
		try
		{
			// An empty payload means no active race and is handled like a parse failure.
			if (AJson.equals(""))
			{
				runID = 0;
				fTitle = "No Active Race";
				imgStatus.setVisibility(View.INVISIBLE);
				lblLapsToGo.setText("");
				return;
			}
			
			JSONObject jsonObject = new JSONObject(AJson);
			runID = jsonObject.getInt("run_id");
			// The title joins the group name and the description, for example "TQ - Heat 1". A
			// missing group still gives a leading " - ".
			fTitle = getGroupName(jsonObject) + " - " +  jsonObject.getString("description");
			
			
		}
		catch (JSONException e)
		{
			runID = 0;
			fTitle = "No Active Race";
			imgStatus.setVisibility(View.INVISIBLE);
			lblLapsToGo.setText("");
		}
		finally
		{
			// Runs on every path, including the early return for an empty payload, so the title
			// always reflects the outcome.
			lblTitle.setText(fTitle);
		    
		    // Without an active run both tables are emptied; a following parseRaceResultJsonString
		    // call redraws them if the payload also holds results.
		    if (runID == 0)
		    {
		    	tl.removeAllViews();
		    	tlDetail.removeAllViews();
		    }
		    
			if (runID != 0)
			{
				getRaceResult();
			}
		}
		
		
	}
	
	/**
	 * Picks the latest-started race from a JSON array. The first started_at seeds startedAt, and
	 * each entry starting at the same time or later replaces runID, title and flag. With entries
	 * started at 10:00 and 10:05 the second wins, and an entry whose time fails to parse is
	 * skipped silently.
	 */
	private void parseRaceJsonString(String AJson)
	{
		try {
			
			JSONArray jsonArray = new JSONArray(AJson);
			
			for(int i= 0; i < jsonArray.length(); i++){
		        JSONObject c = jsonArray.getJSONObject(i);

		        String temp;
		        
		        temp = c.getString("started_at");
		        if (startedAt.equals(""))
		        	startedAt = temp;
		        
		        
		        try
		        {
		        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");

		        	Date parsedTimeStamp1 = dateFormat.parse(startedAt);
		        	Date parsedTimeStamp2 = dateFormat.parse(temp);
		        	
		        	if (parsedTimeStamp2.after(parsedTimeStamp1) || startedAt.equals(temp))
		        	{
		        		runID = c.getInt("run_id");
		        		startedAt = temp;
		        		fTitle = c.getString("description");
		        		fFlagStatus = c.getString("flag_status");
		        	}
		        }
		        catch(Exception e)
		        {
		        	
		        }
		    };
		    
		}
		catch (JSONException e) 
		{
			return;
		}
		finally
		{
			// The title is set even when the array failed to parse, keeping the last known value.
			lblTitle.setText(fTitle);
			if (runID != 0)
			{
				getRaceResult();
			}
		}
	}
	

	
	/**
	 * One connection object for the fragment's lifetime; it is reconnected and disconnected rather
	 * than replaced.
	 */
	private final WebSocketConnection mNewConnection = new WebSocketConnection();
	WebSocketHandler mWebSocketHandler;
	
	int iSecondsRemaining;
	/**
	 * Checks the socket and reconnects if it is down, then reposts itself after mInterval. It
	 * keeps running until stopRepeatingTask removes it.
	 */
	Runnable mStatusChecker = new Runnable()
	{
	    @Override 
	    public void run() 
	    {
			// Reconnect the web socket if the connection was lost
			if (mNewConnection != null)
			{
				Log.i("", "Check WebSocket Connection");
				boolean isConnectExist = mNewConnection.isConnected();
				if (isConnectExist == false)
				{
					Log.i("", "Connection Not EXIST");
					connectWebSocket();
				}
			}
			mHandler.postDelayed(mStatusChecker, mInterval); 
	    }
	};

	void startRepeatingTask() 
	{
		// The first check runs synchronously on the caller's thread; later runs come from
		// mHandler.
		mStatusChecker.run(); 
	}

	void stopRepeatingTask() 
	{
		// Removing the pending callback ends the repost cycle.
		mHandler.removeCallbacks(mStatusChecker);

		boolean isConnectExist = false;
		if (mNewConnection != null)
		{
			isConnectExist = mNewConnection.isConnected();
			if (isConnectExist)
			{
				Log.i("", "Disconnect");
				mNewConnection.disconnect();
			}
		}
	}
	
	/**
	 * Adds one header row to each table. The detail headers must match, in number and order, the
	 * cells DisplayScoreboard adds for the same showDetails value: landscape gets Last Lap, Lap,
	 * Best Lap, Diff and Total Time, and portrait gets Lap and Last Lap.
	 */
	private void InsertHeader() {
		
		float scale = getResources().getDisplayMetrics().density;
		
		TableRow tr = new TableRow(this.getActivity());
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT, 
				TableLayout.LayoutParams.WRAP_CONTENT);
		// The 20 px bottom margin separates the header from the first data row.
		lp.setMargins(0, 0, 0, 20);
		tr.setBackgroundResource(R.drawable.border);
		tr.setLayoutParams(lp);
		
		
		lp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, 
				TableLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 20);
		TableRow trDetail = new TableRow(this.getActivity());
		trDetail.setBackgroundResource(R.drawable.border);
		trDetail.setLayoutParams(lp);

		TextView textview = new TextView(this.getActivity());
		textview.setText("Position");
		tr.addView(textview);

		textview = new TextView(this.getActivity());
		textview.setPadding((int) (columnGap * scale), 0, 0, 0);
		textview.setText("Competitor");
		tr.addView(textview);
			
		if (showDetails)
		{
			textview = new TextView(this.getActivity());
			textview.setPadding((int) (columnGap * scale), 0, 0, 0);
			textview.setText("Last Lap");
			trDetail.addView(textview);
			
			textview = new TextView(this.getActivity());
			textview.setPadding((int) (columnGap * scale), 0, 0, 0);
			textview.setText("Lap");
			trDetail.addView(textview);

			textview = new TextView(this.getActivity());
			textview.setPadding((int) (columnGap * scale), 0, 0, 0);
			textview.setText("Best Lap");
			trDetail.addView(textview);
			
			textview = new TextView(this.getActivity());
			textview.setPadding((int) (columnGap * scale), 0, 0, 0);
			textview.setText("Diff");
			trDetail.addView(textview);
		}


		
		if (showDetails == false)
		{
			textview = new TextView(this.getActivity());
			textview.setPadding((int) (columnGap * scale), 0, 0, 0);
			textview.setText("Lap");
			trDetail.addView(textview);
				
				
			textview = new TextView(this.getActivity());
			textview.setPadding((int) (columnGap * scale), 0, 0, 0);
			textview.setText("Last Lap");
			trDetail.addView(textview);
			
		}
		else
		{
			textview = new TextView(this.getActivity());
			textview.setPadding((int) (columnGap * scale), 0, 0, 0);
			textview.setText("Total Time");
			trDetail.addView(textview);
			
		}
		
		
		tl.addView(tr, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT, 
				TableLayout.LayoutParams.WRAP_CONTENT));

			tlDetail.addView(trDetail, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT, 
					TableLayout.LayoutParams.WRAP_CONTENT));
    }
	
	public void DisplayScoreboard() 
	{
		// Also called from onConfigurationChanged and from the parsers, any of which may run while
		// the fragment is detached.
		if (this.getActivity() == null)
			return;
			
		
		float scale = this.getResources().getDisplayMetrics().density;
		
		// The board is rebuilt from scratch each time; an empty result list leaves both tables
		// empty.
		tl.removeAllViews();
		tlDetail.removeAllViews();
		
		if (eventSessionResults.size() == 0)
			return;
		
		tl.setPadding(0,(int) (columnGap * scale) ,0,0);
		tlDetail.setPadding(0,(int) (columnGap * scale) ,0,0);

		InsertHeader();
		TableLayout.LayoutParams lp;
		
		for(int i = 0; i < eventSessionResults.size(); i++){
			
			// Laps-to-go comes from the leader only and is shown only in landscape with a known
			// value. It is set inside the loop, so each row rewrites the same text.
			lblLapsToGo.setText(String.valueOf(eventSessionResults.get(0).getLapsToGo()) + " lap(s) to go");
			
			lblLapsToGo.setVisibility(View.VISIBLE);
			if (eventSessionResults.get(0).getLapsToGo() == 9999)
				lblLapsToGo.setVisibility(View.INVISIBLE);
			
			if (showDetails == false)
				lblLapsToGo.setVisibility(View.INVISIBLE);
			
			// Use the shorter side of the screen
			int temp = 0;
			if (this.getActivity().getWindowManager().getDefaultDisplay().getWidth() > 
					this.getActivity().getWindowManager().getDefaultDisplay().getHeight())
			{
				temp = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
			}
			else
			{
				temp = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
			}
					
					
			// Left rows take half the shorter screen side plus 10 px, and detail rows get the rest
			// of the current width. On a 1080 by 1920 screen trMinWidth is 550, leaving 1370 in
			// landscape and 530 in portrait.
			int trMinWidth = temp / 2 + 10;
			
			TableRow tr = new TableRow(this.getActivity());
			lp = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT, 
					TableLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 2);
			tr.setBackgroundResource(R.drawable.border);
			tr.setLayoutParams(lp);
			// Row height scales with density, so 40 dp at density 2.0 gives 80 px; cells copy this
			// height so their text centres vertically.
			tr.setMinimumHeight((int) (rowHeight * scale));
			tr.setMinimumWidth(trMinWidth);
			
			TableRow trDetail = new TableRow(this.getActivity());
			lp = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, 
					TableLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 2);
			trDetail.setBackgroundResource(R.drawable.border);
			trDetail.setLayoutParams(lp);
			trDetail.setMinimumHeight((int) (rowHeight * scale));
			trDetail.setMinimumWidth(this.getActivity().getWindowManager().getDefaultDisplay().getWidth() - trMinWidth);
			
		
			TextView textview = new TextView(this.getActivity());
			textview.setGravity(Gravity.CENTER_VERTICAL);
			textview.setPadding((int) (columnGap * scale), 0, 0, 0);
			textview.setText(eventSessionResults.get(i).getPosition());
			textview.setHeight(tr.getMinimumHeight());
			tr.addView(textview);

			textview = new TextView(this.getActivity());
	     
			textview.setPadding((int) (columnGap * scale), 0, 0, 0);
			textview.setTextSize(13);
			textview.setText(this.eventSessionResults.get(i).getDriverID() + " " +
					eventSessionResults.get(i).getDriverName() );
				
			// The tag carries the driver object built by the parser, and the click handler reads
			// it back as a Competitor.
			textview.setTag(this.eventSessionResults.get(i).getDriver());
			// Only styles the text as a link; the click itself comes from the listener set below.
			LiveSocketFragment.makeTextViewHyperlink(textview);
		
			textview.setOnClickListener(new View.OnClickListener()
			{
			  @Override
			  public void onClick(View view)
			  {
				  CompetitorFragment newCompetitorDialog = new CompetitorFragment();
				  
				  newCompetitorDialog.competitor = (Competitor)view.getTag();
				  
				  // A row without a driver object opens nothing.
				  if (newCompetitorDialog.competitor != null)
					  newCompetitorDialog.show(getFragmentManager(), "CompetitorFragment");
			  }
			});
			
			tr.addView(textview);
			
			
			// Landscape cells, in header order, are last lap time, last lap number, best lap time
			// and gap to the leader; "..." marks a lap not yet recorded.
			if (showDetails == true)
			{
				textview = new TextView(this.getActivity());
				textview.setPadding((int) (columnGap * scale), 0, 0, 0);
				
				if (eventSessionResults.get(i).getLastLapTime() != null)
				{
					textview.setText(String.valueOf(eventSessionResults.get(i).getLastLapTime().getLapTime_Seconds()));
				}
				else
				{
					textview.setText("...");
				}
					trDetail.addView(textview);
				
				textview = new TextView(this.getActivity());
				textview.setPadding((int) (columnGap * scale), 0, 0, 0);
				
				if (eventSessionResults.get(i).getLastLapTime() != null)
				{
					textview.setText(String.valueOf(eventSessionResults.get(i).getLastLapTime().getID()));
				}
				else
				{
					textview.setText("...");
				}
					trDetail.addView(textview);

				
				textview = new TextView(this.getActivity());
				textview.setPadding((int) (columnGap * scale), 0, 0, 0);
				
				if (eventSessionResults.get(i).getBestLapTime() != null)
				{
					textview.setText(eventSessionResults.get(i).getBestLapTime().getLapTime_Seconds());
				}
				else
				{
					textview.setText("...");
				}
					trDetail.addView(textview);
				
				
				textview = new TextView(this.getActivity());
				textview.setPadding((int) (columnGap * scale), 0, 0, 0);

				// The gap is blank for the leader and for any row where either driver lacks a last
				// lap.
				if (i == 0)
					textview.setText("");
				else if ((eventSessionResults.get(i).getLastLapTime() != null) && (eventSessionResults.get(0).getLastLapTime() != null))
				{
					// Compares lap numbers: on the same lap the gap is a time, otherwise it is a
					// lap count. For example, a leader on lap 12 and this driver on lap 11 gives
					// "-1 lap".
					if ((eventSessionResults.get(i).getLastLapTime().getID() - eventSessionResults.get(0).getLastLapTime().getID()) == 0)
					{
						textview.setText("Time Difference");
						                  
						try
						{
						   	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
						   	
						   	// Both total times get the same day prefix so only their time-of-day
						   	// parts differ. A leader at 00:05:10.100 and this driver at
						   	// 00:05:12.345 give 2245 ms, shown as "2.245"; 2045 ms gives millis
						   	// "45", padded to "045".
						   	Date parsedTimeStamp1 = dateFormat.parse("2014-08-22 " + eventSessionResults.get(0).getTotalTime());
						   	Date parsedTimeStamp2 = dateFormat.parse("2014-08-22 " + eventSessionResults.get(i).getTotalTime());

						   	//Time difference in milliseconds
						   	long timeDiff = parsedTimeStamp2.getTime() - parsedTimeStamp1.getTime();
						   	timeDiff = timeDiff % (60 * 1000);

						   	//Time difference in seconds
						   	long diffInSecs = (parsedTimeStamp2.getTime() - parsedTimeStamp1.getTime()) / 1000;
						  
						   	String millis = String.valueOf(Math.abs(timeDiff) % 1000);
						   	if (millis.length() == 1)
						   	{
						   		millis = "00" + millis;
						   	}
						   	else if (millis.length() == 2)
						   	{
						   		millis = "0" + millis;
						   	}
						   	
						   	textview.setText(String.valueOf(diffInSecs) + "." + millis);

						}
						catch(Exception e)
						{
							// Total times that do not match the pattern leave the cell blank.
							textview.setText("");
						}
						
					}
					else
					{
						String s = String.valueOf(eventSessionResults.get(i).getLastLapTime().getID() - eventSessionResults.get(0).getLastLapTime().getID());
						
						textview.setText(s + " lap");
					}
				}
				else
				{
					textview.setText("");
				}
			    trDetail.addView(textview);
				
			}

			
			// Portrait shows only the last lap number and time, and the last cell gets padding on
			// both sides.
			if (showDetails == false)
			{
				textview = new TextView(this.getActivity());
				textview.setPadding((int) (columnGap * scale), 0, 0, 0);
				
				if (eventSessionResults.get(i).getLastLapTime() != null)
				{
					textview.setText(String.valueOf(eventSessionResults.get(i).getLastLapTime().getID()));
				}
				else
				{
					textview.setText("...");
				}
					trDetail.addView(textview);
				
					
				textview = new TextView(this.getActivity());
				textview.setPadding((int) (columnGap * scale), 0, (int) (columnGap * scale), 0);
				textview.setGravity(Gravity.CENTER_VERTICAL);
				textview.setHeight(tr.getMinimumHeight());
				
				if (eventSessionResults.get(i).getLastLapTime() != null)
				{
					textview.setText(String.valueOf(eventSessionResults.get(i).getLastLapTime().getLapTime_Seconds()));
				}
				else
				{
					textview.setText("...");
				}
					trDetail.addView(textview);
			}
			else
			{
				// Landscape ends each row with the total time from the results.
				textview = new TextView(this.getActivity());
				textview.setPadding((int) (columnGap * scale), 0, (int) (columnGap * scale), 0);
				textview.setGravity(Gravity.CENTER_VERTICAL);
				textview.setHeight(tr.getMinimumHeight());
				textview.setText(this.eventSessionResults.get(i).getTotalTime());
				trDetail.addView(textview);
			}
			
			
			// Both rows are added in the same iteration, so row i of each table belongs to the
			// same driver.
			tl.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT, 
					TableLayout.LayoutParams.WRAP_CONTENT));
					
				tlDetail.addView(trDetail, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT, 
						TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	
	//to make a TextView clickable like a hyperlink
	public static void makeTextViewHyperlink(TextView tv) {
	    // Wraps the view's current text in one URLSpan with target "#" covering every character,
	    // so it must be called after setText; text set later loses the link style.
	    SpannableStringBuilder ssb = new SpannableStringBuilder();
	    ssb.append(tv.getText());
	    ssb.setSpan(new URLSpan("#"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	    tv.setText(ssb, TextView.BufferType.SPANNABLE);
	}
	
}
