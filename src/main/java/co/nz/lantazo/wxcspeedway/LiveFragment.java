/*
 * Shows a live race scoreboard that refreshes in one of two ways, chosen by the "websocket"
 * fragment argument: it polls an HTTP endpoint every 4 seconds, or it keeps a web socket open and
 * checks it every 5 seconds. Each JSON message goes first through parseRaceInfoJsonString, which
 * sets the title and run id or resets the screen. It then goes through parseRaceResultJsonString,
 * which merges per-driver results into the shared eventSessionResults list and calls
 * DisplayScoreboard. DisplayScoreboard rebuilds two side-by-side tables from that list: a fixed
 * part with position, arrow and driver, and a detail part whose columns depend on landscape or
 * portrait. onResume starts the repeating task with a 15 second wait dialog and onPause stops it,
 * so the handler callback, timer, dialog and socket are only active between those two calls.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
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
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends Fragment{
	
	/**
	 * Single list shared by the parsers and the renderer; parsing updates or appends entries in
	 * place, and DisplayScoreboard sorts it before drawing.
	 */
	ArrayList<EventSessionResult> eventSessionResults;
	TextView lblTitle, lblLapsToGo;
	TableLayout tl, tlDetail;
	final int columnGap = 23, rowHeight = 40, fontSize = 13;
	final String sNoActiveRace = "No race data available.\nData will be automatically reloaded.";
	/**
	 * True in landscape; selects the longer detail column set and allows the laps-to-go label to
	 * show.
	 */
	Boolean showDetails = false;
	/**
	 * Set once race info arrives or the 15 second wait ends; until then an empty reply leaves the
	 * title blank instead of showing sNoActiveRace.
	 */
	Boolean bProgressBarFinished = false;
	int iSecondsRemaining;

    private int mInterval = 4000; // polling interval in ms when using HTTP
    private int mSocketInterval = 5000; // interval in ms for checking the web socket connection
    private Handler mHandler;
    
    /**
     * Zero means no active race; parseRaceInfoJsonString clears both tables whenever it finishes
     * with zero here.
     */
    int runID = 0;
    String startedAt = "";
    String fTitle = "";
    String fFlagStatus = "";
    ImageView imgStatus;
    /**
     * Wait dialog; it is set to null once race info arrives, the timer ends or the task stops, and
     * the timer checks it to tell whether any data came.
     */
    ProgressDialog pd;
    CountDownTimer tWaitTimer;
    
    /**
     * Read from the arguments in onCreateView; it chooses the work done by mStatusChecker, its
     * repeat interval, and whether stopRepeatingTask disconnects.
     */
    boolean bUseWebSocket = false;

    WebSocketHandler mWebSocketHandler;
    /**
     * One connection object for the fragment's whole life; reconnects and disconnects reuse it.
     */
    private final WebSocketConnection mNewConnection = new WebSocketConnection();
    
    Boolean posReloaded = false;
	/**
	 * Id of the race whose results fill the list; a message carrying a different id empties the
	 * list first.
	 */
	int fRaceID = 0;

    /**
     * In HTTP mode one response holds both race info and results, so the same text goes to both
     * parsers. Info is parsed first, so an empty reply resets the screen before the results pass
     * redraws it.
     */
    private class resultRaceInfoJSONListener implements ResultsListeners.HttpResultsListener {		

		@Override
		public void onResultsSucceeded(String result) {
			parseRaceInfoJsonString(result);
			parseRaceResultJsonString(result);
		}		
	}
    
    
    private void getRaceResult(){
    }
    
    /**
     * Builds one GET request with the credentials held by MainActivity; the reply is handed to
     * resultRaceInfoJSONListener.
     */
    private void getRaceInfo(){
	    	SpeedwayHttpGet eventRecordsJson = new SpeedwayHttpGet(getActivity());
	    	String url = String.format("https://speedway.example/api/event-race/active/");
	    	eventRecordsJson.setOnResultsListener(new resultRaceInfoJSONListener());
	    	eventRecordsJson.execute(MainActivity.username, MainActivity.password, url,"");		
    }
    
    
    /**
     * Merges one results message into eventSessionResults, matching entries by driver id, then
     * marks the best lap and sets the flag image. The finally block redraws even when parsing
     * fails partway, so whatever the list holds at that point is still drawn.
     */
    private void parseRaceResultJsonString(String AJson) {
		try {
			Competitor competitor;
			EventSessionResult newResult;
			LapTime newLapTime, newLastLapTime;
			JSONArray jsonArray;
			JSONObject jsonObject, jsonBestLap;
			// Starts above any expected lap time so the first positive time replaces it; only
			// positive times are compared, so a zero best lap never wins.
			float iBestTime = 99999;
			int iBestIndex = -1;
			
			jsonObject = new JSONObject(AJson);

			// A new race id drops the previous race's drivers; within one race, drivers missing
			// from a later message stay in the list.
			if (fRaceID!=jsonObject.getInt("id")) {
				eventSessionResults.clear();
				fRaceID = jsonObject.getInt("id");
			}

			jsonArray = jsonObject.getJSONArray("results");
			for (int j = 0; j < jsonArray.length(); j++) {
				competitor = new Competitor(0, jsonArray.getJSONObject(j).getString("driver"), 
						jsonArray.getJSONObject(j).getString("driver_name"), "");
				int lapsToGo = 0;
				// Null becomes 9999, which DisplayScoreboard treats as over 100 and so hides the
				// laps-to-go label.
				if (jsonArray.getJSONObject(j).isNull("laps_to_go")) {
					// no laps-to-go value, use a large placeholder
					lapsToGo = 9999;
				}
				else {
					lapsToGo = jsonArray.getJSONObject(j).getInt("laps_to_go");
				}
				newResult = getEventSessionResult(jsonArray.getJSONObject(j).getString("driver"));
				if (newResult!=null) {
					newResult.setPosition(jsonArray.getJSONObject(j).getString("position"));
					newResult.setTotalTime(jsonArray.getJSONObject(j).getString("total_time"));
					// The previous position becomes the row index from the last message, and the
					// current one becomes this message's row index j.
					newResult.setPreviousPosition(newResult.getCurrentPosition());
					newResult.setCurrentPosition(j);
					newResult.setLapsToGo(lapsToGo);
				}
				else {
					newResult = new EventSessionResult(
							jsonArray.getJSONObject(j).getInt("id"), 
							0, competitor, 
							jsonArray.getJSONObject(j).getString("position"), 
							jsonArray.getJSONObject(j).getString("total_time"),
							jsonArray.getJSONObject(j).getString("driver"), 
							jsonArray.getJSONObject(j).getString("driver_name"), 
							jsonArray.getJSONObject(j).getString("start_number"), 
							lapsToGo);
					
					// New drivers start with equal previous and current positions, so no arrow
					// shows until they move.
					newResult.setPreviousPosition(j);
					newResult.setCurrentPosition(j);
					newResult.setPositionChange(0);					
					eventSessionResults.add(newResult);
				}
				
				// A null best lap clears the stored one.
				if (jsonArray.getJSONObject(j).isNull("best_lap")) {
					newResult.setBestLapTime(null);
				}
				else {
					jsonBestLap = jsonArray.getJSONObject(j).getJSONObject("best_lap");
					newLapTime = new LapTime(
						jsonBestLap.getInt("lap"), 
						jsonBestLap.getInt("position"), 
						jsonBestLap.getString("race"), 
						jsonBestLap.getString("driver"), 
						jsonBestLap.getString("flag_status"), 
						jsonBestLap.getString("laptime"), 
						jsonBestLap.getString("laptime_seconds"), 
						jsonBestLap.getString("total_time"), 
						jsonBestLap.getString("total_time_seconds"), 
						jsonBestLap.getString("average_speed_kph"), 
						jsonBestLap.getString("updated_at"), 
						jsonBestLap.getString("created_at"));
					
					newResult.setBestLapTime(newLapTime);

					// Every entry with a best lap is unflagged first; after the loop one entry is
					// flagged: the one with the lowest positive best-lap time, found by its place in
					// the list.
					newResult.setIsTheBestLapResult(false);
					try {
						// Example: best laps "62.5", "0" and "61.9" in that order leave iBestTime
						// at 61.9 and iBestIndex at the third entry's list index. An unparsable
						// time is skipped by the empty catch.
						float iComparedTime = Float.valueOf(newResult.getBestLapTime().getLapTime_Seconds());
						if (iComparedTime > 0) {
							if (iBestTime > iComparedTime) {
								iBestTime = iComparedTime;
								// New entries are appended, so indices found earlier in the loop
								// stay valid. The flag is applied right after the loop, before the
								// redraw in finally sorts the list and changes the indices.
								iBestIndex = eventSessionResults.indexOf(newResult);
							}
						}
					}
					catch (Exception ex) {
						
					}
					
				}

				
				// A null last lap clears the stored one, so the next lap that arrives is treated
				// as the first one seen.
				if (jsonArray.getJSONObject(j).isNull("last_lap")) {
					newResult.setLastLapTime(null);
				}
				else {
					// Remembers the id of the lap already stored, so a new lap can be told apart
					// from a repeat of the same one.
					int iPreviousLapID = -1;
					if(newResult.getLastLapTime()!=null) {
						iPreviousLapID = newResult.getLastLapTime().getID();
					}
					JSONObject jsonLastLap = jsonArray.getJSONObject(j).getJSONObject("last_lap");
					newLastLapTime = new LapTime(
						jsonLastLap.getInt("lap"), 
						jsonLastLap.getInt("position"), 
						jsonLastLap.getString("race"), 
						jsonLastLap.getString("driver"), 
						jsonLastLap.getString("flag_status"), 
						jsonLastLap.getString("laptime"), 
						jsonLastLap.getString("laptime_seconds"), 
						jsonLastLap.getString("total_time"), 
						jsonLastLap.getString("total_time_seconds"), 
						jsonLastLap.getString("average_speed_kph"), 
						jsonLastLap.getString("updated_at"), 
						jsonLastLap.getString("created_at"));
					
					if(iPreviousLapID>-1) {
						newLastLapTime.setPreviousLapID(iPreviousLapID);
					}
					else {
						// With no earlier lap, the previous id equals the new id, so the first lap
						// seen never counts as new and sets no arrow.
						newLastLapTime.setPreviousLapID(newLastLapTime.getID());
					}
					
					newResult.setLastLapTime(newLastLapTime);
				}
				// only update the position arrow when a new lap has been completed
				if (newResult.getLastLapTime()!=null){
					// Example: the lap id changes from 11 to 12 while the row index goes from 3 to
					// 1, giving change 1 (up); 1 to 3 gives 2 (down); an unchanged index gives 0.
					// Without a new lap the old arrow value is kept.
					if (newResult.getLastLapTime().getID()!=newResult.getLastLapTime().getPreviousLapID()){
						if (newResult.getCurrentPosition() < newResult.getPreviousPosition())
							newResult.setPositionChange(1);
						else if (newResult.getCurrentPosition() > newResult.getPreviousPosition())
							newResult.setPositionChange(2);
						else 
							newResult.setPositionChange(0);
					}
				}
				
			}
			
			// Any flag status other than the four named ones falls back to the yellow image.
			fFlagStatus = jsonObject.getString("flag_status");
			String flagStatus = fFlagStatus;
			imgStatus.setVisibility(View.VISIBLE);
            if (flagStatus.equals("Green")) 
            	imgStatus.setImageResource(R.drawable.flag_green2);
            else if (flagStatus.equals("Red")) 
            	imgStatus.setImageResource(R.drawable.flag_red2);
            else if (flagStatus.equals("Yellow")) 
            	imgStatus.setImageResource(R.drawable.flag_yellow2);
            else if (flagStatus.equals("Finish")) 
            	imgStatus.setImageResource(R.drawable.flag_finish2);
            else
            	imgStatus.setImageResource(R.drawable.flag_yellow2);
			
			if (iBestIndex>-1)
				eventSessionResults.get(iBestIndex).setIsTheBestLapResult(true);
			
		} catch (JSONException e) {
		} finally {
			
			DisplayScoreboard();
		}
    }
    
    /**
     * Reads group.name and shortens two naming variants. A name containing both "2" and "Midget"
     * becomes "F2 Midgets", and one containing "TQ", or both "Quarter" and "Three", becomes "TQ".
     * A missing group gives an empty string.
     */
    private String getGroupName(JSONObject aJsonObject) {
    	String groupName;
    	
    	try {
			groupName = aJsonObject.getJSONObject("group").getString("name");
			
			if (groupName.contains("2") && groupName.contains("Midget"))
				groupName = "F2 Midgets";
			else if (groupName.contains("TQ") || (groupName.contains("Quarter") && groupName.contains("Three")))
				groupName = "TQ";
			
		} catch (JSONException e) {
			groupName ="";
		}    	
    	
    	return groupName;
    }
    
    /**
     * Sets runID and the title from a race-info message, or resets everything for an empty or
     * unparsable one. It returns early when the fragment is detached, because both paths touch
     * views.
     */
    private void parseRaceInfoJsonString(String AJson) {
    			
		if (getActivity()==null) 
			return;
    	
    	try {
    		// An empty string is the reset signal used by connectWebSocket and the wait timer; the
    		// finally block still runs after this return and clears the tables, since runID is
    		// zero.
    		if (AJson.equals("")) {
    			runID = 0;
    			fTitle = sNoActiveRace;
    			// Keeps the title blank during the initial wait, so the no-race message appears
    			// only after the wait ends.
    			if (!bProgressBarFinished)
    				fTitle="";
    			eventSessionResults.clear();
    			imgStatus.setVisibility(View.INVISIBLE);
    			lblLapsToGo.setText("");
    			return;
    		}
			
			JSONObject jsonObject = new JSONObject(AJson);
			runID = jsonObject.getInt("run_id");
			fTitle = getGroupName(jsonObject) + " - " + jsonObject.getString("description");
			
			// Receiving a race ends the waiting phase, so the dialog is closed here as well as by
			// the timer.
			bProgressBarFinished = true;
			if (pd != null) {
				pd.dismiss();
			}
			pd = null;

			
		} catch (JSONException e) {
			runID = 0;
			fTitle = sNoActiveRace;
			if (!bProgressBarFinished)
				fTitle="";
			eventSessionResults.clear();
			imgStatus.setVisibility(View.INVISIBLE);
			lblLapsToGo.setText("");
		} finally {
			
			// Runs on every path, including the early return for an empty string.
			lblTitle.setText(fTitle);
			if (runID == 0) {
				tl.removeAllViews();
				tlDetail.removeAllViews();
			}
    		if (runID != 0) {
    			getRaceResult();
    		}
    		
		}
    }
    

    /**
     * Resets the screen, then opens the socket with a handler that is created once and reused on
     * reconnects. Each text message goes through the same two parsers as an HTTP reply.
     */
    private void connectWebSocket() {
       	try {
       		
           	parseRaceInfoJsonString("");
           	
           	if (mWebSocketHandler==null)
           		mWebSocketHandler = new WebSocketHandler() {
           	           
           	           @Override
           	           public void onOpen() {
           	              // Sends an empty text message as soon as the connection opens.
           	              mNewConnection.sendTextMessage("");
           	           }
           	           
           	           @Override
           	           public void onTextMessage(String payload) {
           	              Log.i("Websocket", "payload");
           	              parseRaceInfoJsonString(payload);
           	              parseRaceResultJsonString(payload);
           	              
           	           }
           	           
           	           @Override
           	           public void onClose(int code, String reason) {
           	           }
           	        };
           	        
           	// A connect failure is only logged; mStatusChecker tries again on its next run while
           	// the connection is not open.
           	mNewConnection.connect("ws://speedway.example:8008/live-race/",mWebSocketHandler);
        } catch (de.tavendo.autobahn.WebSocketException e) {
        	Log.i("ERROR", e.toString());
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		
		this.setRetainInstance(true);
        // The instance is retained across configuration changes, so fields such as the connection
        // and the race id survive, while the views below are looked up again on each inflate.
        View theView = inflater.inflate(
                R.layout.fragment_live, container, false);
        
        //-- read whether the web socket should be used
        Bundle bundle = this.getArguments();
        // Without arguments the fragment stays in HTTP polling mode.
        if (bundle!=null) {
        	bUseWebSocket = bundle.getBoolean("websocket");
        }        
        
		tl = (TableLayout)theView.findViewById(R.id.tableLayout);
		tlDetail = (TableLayout)theView.findViewById(R.id.tlDetails);
		tlDetail.setStretchAllColumns(true);
		
		lblTitle = (TextView)theView.findViewById(R.id.lblRaceResultsTitle);
		lblLapsToGo = (TextView)theView.findViewById(R.id.lblLapsToGo);
		imgStatus = (ImageView)theView.findViewById(R.id.imgStatus);		
		
		// The list is recreated on each view creation, so a retained instance starts with an empty
		// board.
		eventSessionResults = new ArrayList<EventSessionResult>();		
		mHandler = new Handler();
		
    	Toast.makeText(getActivity(), "Rotate for more info", Toast.LENGTH_SHORT).show();
        
        return theView;
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig){
      super.onConfigurationChanged(newConfig);
      // Landscape switches to the full detail columns and portrait back to the short set; the
      // board is rebuilt from the list without a new fetch.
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
    public void onResume() {
        super.onResume();
        // Starts polling with the wait dialog, then allows rotation and keeps the screen on while
        // the board is visible.
        startRepeatingTask();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRepeatingTask();
        // Locks the activity back to portrait when leaving.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	

	 /**
	  * Repeating check. In HTTP mode it requests race info; in web socket mode it reconnects only
	  * when the connection is down. It always reposts itself, so it keeps running until
	  * stopRepeatingTask removes it.
	  */
	 Runnable mStatusChecker = new Runnable() {
		     @Override 
		     public void run() {
		    	 
		    	 if (!bUseWebSocket) {
		         
		    		 getRaceInfo();
		    		 getRaceResult();		         
		    	 }else {
		    		
		    		 if (mNewConnection!=null) {
		    			 Log.i("", "Check WebSocket Connection");
		    			 if (!mNewConnection.isConnected()) {
		    				 Log.i("", "Connection Not EXIST");
		    				 connectWebSocket();
		    			 }
		    		 }
		    	 }
		    	 
		         int iInterval;
		    	 if (!bUseWebSocket)
		    		 iInterval = mInterval;
		    	 else
		    		 iInterval = mSocketInterval;
		    		 
		    	 // The delay is 4000 ms for HTTP and 5000 ms for the socket check.
		    	 mHandler.postDelayed(mStatusChecker, iInterval);
		     }
		};

		/**
		 * Shows a non-cancelable wait dialog and starts a 15 second timer. It then runs the
		 * checker once directly, so the first fetch is not delayed by the interval.
		 */
		void startRepeatingTask() {
			bProgressBarFinished = false;
			if (getActivity()!=null) {
	            if (pd!=null)
	            	pd = null;
				
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Collecting Race Information");
				pd.setCancelable(false);
				pd.show();
			}
			// give up waiting for race data after 15 seconds
			tWaitTimer = new CountDownTimer(15000, 1000) {
		         public void onTick(long millisUntilFinished) {
		         }

		         // Reaching the end with the dialog still set means no race info arrived. The flag
		         // is set first so that the reset below shows the no-race message rather than a
		         // blank title.
		         public void onFinish() {
		        	 bProgressBarFinished = true;
		        	 if (pd!=null) {
						 parseRaceInfoJsonString("");
			        	 pd.dismiss();
		        	 }
		        	 pd = null;
		        	 
		         }
		      }.start();

		          
	    	mStatusChecker.run(); 
		}
		
		/**
		 * Undoes startRepeatingTask: stops the reposting, cancels the timer so it cannot reset the
		 * screen later, closes the dialog and, in socket mode, disconnects.
		 */
		void stopRepeatingTask() {
		    mHandler.removeCallbacks(mStatusChecker);
		    if (tWaitTimer!=null)
		    	tWaitTimer.cancel();
		 
           	if (pd!=null)
        		pd.dismiss();	            	
           	pd = null;
		    
		    //-- close the web socket connection
		    if (bUseWebSocket) {		    			    
			    if (mNewConnection!=null) {
			    	if (mNewConnection.isConnected()) {
			    		Log.i("", "Disconnect");
			    		mNewConnection.disconnect();		    		
			    	}		  
			    }
		    }
		}		
	  
		/**
		 * Adds a header row to both tables. Its column order must match the rows DisplayScoreboard
		 * builds: Last Lap, Lap, Best Lap, Diff, Total Time in detail mode, and Lap, Last Lap
		 * otherwise.
		 */
		private void InsertHeader() {
			// Paddings are given in dp and scaled to pixels; at density 2.0 a columnGap of 23
			// becomes 46 px, and the Pos column gets half of that, 23 px.
			final float scale = getResources().getDisplayMetrics().density;
			
			TableRow tr = new TableRow(getActivity());
			TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
	        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
	        lp.setMargins(0, 0, 0, 20);
	        tr.setBackgroundResource(R.drawable.border);
	        tr.setLayoutParams(lp);
	        
	        TableRow trDetail = new TableRow(getActivity());
			TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
	        lp2.setMargins(0, 0, 0, 20);
	        trDetail.setBackgroundResource(R.drawable.border);
	        trDetail.setLayoutParams(lp2);
	        
			TextView tvPos = new TextView(getActivity());
			tvPos.setPadding((int) (columnGap*scale)/2,0, 0, 0);
			tvPos.setText("Pos");
			tr.addView(tvPos);
			
			// The blank text holds the place of the arrow column.
			TextView imgTextView = new TextView(getActivity());
			imgTextView.setText("   ");
			tr.addView(imgTextView);
			
			TextView tvCompetitor = new TextView(getActivity());
	        tvCompetitor.setPadding((int) (columnGap*scale),0, 0, 0);
	        tvCompetitor.setText("Competitor");
	        tr.addView(tvCompetitor);
	        
		if (showDetails) {
			TextView tvLastLap = new TextView(getActivity());
			tvLastLap.setPadding((int) (columnGap*scale),0, 0, 0);
			tvLastLap.setText("Last Lap");
			trDetail.addView(tvLastLap);
			
			TextView tvLap = new TextView(getActivity());
			tvLap.setPadding((int) (columnGap*scale),0, 0, 0);
			tvLap.setText("Lap");
			trDetail.addView(tvLap);		
			
	        TextView tvBestLap = new TextView(getActivity());
	        tvBestLap.setPadding((int) (columnGap*scale),0, 0, 0);
	        tvBestLap.setText("Best Lap");
	        trDetail.addView(tvBestLap);
		}
	        
	        
	        TextView tvDiff = new TextView(getActivity());
	        tvDiff.setPadding((int) (columnGap*scale),0, 0, 0);
	        tvDiff.setText("Diff");
	        if (showDetails)
	        	trDetail.addView(tvDiff);
	        
	        if (!showDetails) {
		        TextView tvLap = new TextView(getActivity());
		        tvLap.setPadding((int) (columnGap*scale),0, 0, 0);
		        tvLap.setText("Lap");
		        trDetail.addView(tvLap);
		        
		        TextView tvLastOrTotal = new TextView(getActivity());
		        tvLastOrTotal.setPadding((int) (columnGap*scale),0, 0, 0);
		        tvLastOrTotal.setText("Last Lap");
		        trDetail.addView(tvLastOrTotal);
	        }
	        else {
		        TextView tvLastOrTotal = new TextView(getActivity());
		        tvLastOrTotal.setPadding((int) (columnGap*scale),0, 0, 0);
		        tvLastOrTotal.setText("Total Time");
		        trDetail.addView(tvLastOrTotal);
	        }
	        
	        
			tl.addView(tr, new TableLayout.LayoutParams(
			TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			
			tlDetail.addView(trDetail, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
		
		/**
		 * Linear search by driver id that returns the first match, or null when the driver is new.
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
		 * True only when the whole string parses as an int; used to skip arrows for non-numeric
		 * positions.
		 */
		private static boolean isInteger(String s) {
		    boolean isValidInteger = false;
		    try
		    {
		       Integer.parseInt(s);

		       // s is a valid integer

		       isValidInteger = true;
		    }
		    catch (NumberFormatException ex)
		    {
		       // s is not an integer
		    }

		    return isValidInteger;
		}
		
		/**
		 * Rebuilds both tables from scratch on each call; an empty list leaves them cleared, with
		 * no header.
		 */
		public void DisplayScoreboard() {
			if (getActivity()==null) 
				return;
			
			final float scale = getResources().getDisplayMetrics().density;
			tl.removeAllViews();
			tlDetail.removeAllViews();
			
			if (eventSessionResults.size()==0)
				return;
			tl.setPadding(0, (int) (columnGap*scale), 0, 0);
			tlDetail.setPadding(0, (int) (columnGap*scale), 0, 0);
			InsertHeader();
			
			// The sorted order comes from EventSessionResult's own comparison; both the row index
			// i and the leader at index 0 refer to this sorted order.
			Collections.sort(eventSessionResults);
			
			for (int i = 0; i < eventSessionResults.size(); i++) {
				// The label uses the first sorted entry's laps-to-go. It is shown only in detail
				// mode and only for values 1 to 100, so both 0 and the 9999 placeholder hide it.
				lblLapsToGo.setText(String.valueOf(eventSessionResults.get(0).getLapsToGo()) + " lap(s) to go");
				
				if (!showDetails)
					lblLapsToGo.setVisibility(lblLapsToGo.INVISIBLE);
				else if (eventSessionResults.get(0).getLapsToGo()==0 || eventSessionResults.get(0).getLapsToGo() > 100)
					lblLapsToGo.setVisibility(lblLapsToGo.INVISIBLE);
				else 
					lblLapsToGo.setVisibility(lblLapsToGo.VISIBLE);
					
				TableRow tr;

				// use the shorter side of the display
				int temp;
				if(getActivity().getWindowManager().getDefaultDisplay().getWidth() > getActivity().getWindowManager().getDefaultDisplay().getHeight()){
				    temp = getActivity().getWindowManager().getDefaultDisplay().getHeight();
				} else {
				    temp = getActivity().getWindowManager().getDefaultDisplay().getWidth();
				}
				// Example: on a 720 by 1280 display the fixed part gets 720 / 2 + 50 = 410 px; in
				// landscape the detail row then gets 1280 - 410 = 870 px.
				int trMinWidth = (temp / 2) + 50;
				
				tr = new TableRow(getActivity());				
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
			                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			            lp.setMargins(0, 0, 0, 2);
				tr.setBackgroundResource(R.drawable.border);
			    tr.setLayoutParams(lp);
				tr.setMinimumHeight((int) (rowHeight*scale));
				tr.setMinimumWidth(trMinWidth);
				
				TableRow trDetail;
				trDetail = new TableRow(getActivity());				
				TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		        lp2.setMargins(0, 0, 0, 2);
		        trDetail.setBackgroundResource(R.drawable.border);
		        trDetail.setLayoutParams(lp2);
		        trDetail.setMinimumHeight((int) (rowHeight*scale));
		        trDetail.setMinimumWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth() - trMinWidth);
				
				TextView tvPos = new TextView(getActivity());
				tvPos.setPadding((int) (columnGap*scale)/2,0, 0, 0);
				tvPos.setTextSize(fontSize);
				tvPos.setText(eventSessionResults.get(i).getPosition());
				// The text height follows the row's minimum height, so the position is centred
				// vertically.
				tvPos.setHeight(tr.getMinimumHeight());
				tvPos.setGravity(Gravity.CENTER_VERTICAL);
				tr.addView(tvPos);

	            ImageView imgPositionChange = new ImageView(getActivity());
	            int positionChange = eventSessionResults.get(i).getPositionChange();
	            

	            // Arrows appear only for integer positions; code 1 is up, 2 is down, and any other
	            // value leaves the image empty.
	            if (isInteger(eventSessionResults.get(i).getPosition())) {
		            if (positionChange==1) {
		            	imgPositionChange.setImageResource(R.drawable.up_arrow);
		            }
		            else if (positionChange==2) {
		            	imgPositionChange.setImageResource(R.drawable.down_arrow);
		            }	            	

	            }

	            tr.addView(imgPositionChange);
	            tr.setGravity(Gravity.CENTER_VERTICAL);
				TextView tvDriver = new TextView(getActivity());
				tvDriver.setPadding((int) (columnGap*scale),0, 0, 0);
				tvDriver.setTextSize(fontSize);
				tvDriver.setText(eventSessionResults.get(i).getDriverID() +" "+ eventSessionResults.get(i).getDriverName());
				// The driver id and name are underlined through HTML, and the entry's driver
				// object is kept as the view tag.
				tvDriver.setText(Html.fromHtml(String.format("<u>%s</u>", tvDriver.getText())));
				tvDriver.setTag(eventSessionResults.get(i).getDriver());
				tr.addView(tvDriver);
				
				if (showDetails) {
					TextView tvLastLap = new TextView(getActivity());
					tvLastLap.setPadding((int) (columnGap*scale),0, 0, 0);
					tvLastLap.setTextSize(fontSize);
					
					if (eventSessionResults.get(i).getLastLapTime() == null)
						tvLastLap.setText("...");
					else 
						tvLastLap.setText(String.valueOf(eventSessionResults.get(i).getLastLapTime().getLapTime_Seconds()));					
							
					trDetail.addView(tvLastLap);
					
					TextView tvLap = new TextView(getActivity());
					tvLap.setPadding((int) (columnGap*scale),0, 0, 0);
					tvLap.setTextSize(fontSize);

					if (eventSessionResults.get(i).getLastLapTime() == null)
						tvLap.setText("...");
					else 
						tvLap.setText(String.valueOf(eventSessionResults.get(i).getLastLapTime().getID()));

					trDetail.addView(tvLap);					

					TextView tvBestLap = new TextView(getActivity());
					tvBestLap.setPadding((int) (columnGap*scale),0, 0, 0);
					tvBestLap.setTextSize(fontSize);
					
					if (eventSessionResults.get(i).getBestLapTime() == null)
						tvBestLap.setText("...");
					else 
						tvBestLap.setText(eventSessionResults.get(i).getBestLapTime().getLapTime_Seconds());
					
					// The single best-lap entry chosen during parsing is drawn in purple.
					if (eventSessionResults.get(i).getIsTheBestLapResult())
						tvBestLap.setTextColor(getResources().getColor(R.color.purple));
					
					trDetail.addView(tvBestLap);
				}

				
				TextView tvDiff = new TextView(getActivity());
				tvDiff.setPadding((int) (columnGap*scale),0, 0, 0);
				tvDiff.setTextSize(fontSize);
				// Diff is blank for the leader and whenever either last lap is missing.
				if (i == 0)
					tvDiff.setText("");
				else if (eventSessionResults.get(i).getLastLapTime() == null || eventSessionResults.get(0).getLastLapTime()== null)
					tvDiff.setText("");					
				else if (eventSessionResults.get(i).getLastLapTime().getID() - eventSessionResults.get(0).getLastLapTime().getID() == 0) {
						// same lap as the leader: show the gap in total time
						tvDiff.setText("Time Difference");
						// Both total times get the same fixed date prefix, so only their time
						// parts matter. Example: leader "00:01:05.200" and driver "00:01:07.050"
						// differ by 1850 ms, giving seconds 1 and millis 850, shown as "1.850"; a
						// remainder of 5 ms is padded to "005".
						try{
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
							Date parsedTimeStamp1 = dateFormat.parse("2014-08-22 "+eventSessionResults.get(0).getTotalTime());
							Date parsedTimeStamp2 = dateFormat.parse("2014-08-22 "+eventSessionResults.get(i).getTotalTime());
						
							long timeDiff = (parsedTimeStamp2.getTime() - parsedTimeStamp1.getTime()) % 60000;
							long seconds = (parsedTimeStamp2.getTime() - parsedTimeStamp1.getTime()) / 1000;
							
							String millis = String.valueOf(Math.abs(timeDiff) % 1000);
							
							if (millis.length()==1)
								millis = "00" + millis;
							else if (millis.length()==2)
								millis = "0" + millis;
								
					        tvDiff.setText(String.valueOf(seconds) + "." + millis );
						}
						catch (Exception e) {
							// An unparsable total time leaves the cell blank.
							tvDiff.setText("");	
						}
					}
					else {
						// On a different lap the cell shows the signed difference of the last-lap
						// ids; for example, ids 12 and 14 give "-2 lap".
						String lapDiff = String.valueOf(eventSessionResults.get(i).getLastLapTime().getID() - eventSessionResults.get(0).getLastLapTime().getID());
						tvDiff.setText(lapDiff + " lap");	
					}	
				if (showDetails)
					trDetail.addView(tvDiff);
				
				// Portrait detail rows hold only Lap and Last Lap; landscape rows end with Total
				// Time after Diff.
				if (!showDetails) {
					TextView tvLap = new TextView(getActivity());
					tvLap.setPadding((int) (columnGap*scale),0, 0, 0);
					tvLap.setTextSize(fontSize);

					if (eventSessionResults.get(i).getLastLapTime() == null)
						tvLap.setText("...");
					else 
						tvLap.setText(String.valueOf(eventSessionResults.get(i).getLastLapTime().getID()));

					trDetail.addView(tvLap);
					
					TextView tvLastOrTotal = new TextView(getActivity());
					tvLastOrTotal.setPadding((int) (columnGap*scale),0, (int) (scale*columnGap)/2, 0);
					tvLastOrTotal.setGravity(Gravity.CENTER_VERTICAL);
					tvLastOrTotal.setHeight(tr.getMinimumHeight());
					tvLastOrTotal.setTextSize(fontSize);
														
					if (eventSessionResults.get(i).getLastLapTime() == null) 
						tvLastOrTotal.setText("...");
					else
						tvLastOrTotal.setText(String.valueOf(eventSessionResults.get(i).getLastLapTime().getLapTime_Seconds()));

					trDetail.addView(tvLastOrTotal);					
				}
				else {
					TextView tvLastOrTotal = new TextView(getActivity());
					tvLastOrTotal.setPadding((int) (columnGap*scale),0, (int) (scale*columnGap)/2, 0);
					tvLastOrTotal.setGravity(Gravity.CENTER_VERTICAL);
					tvLastOrTotal.setHeight(tr.getMinimumHeight());
					tvLastOrTotal.setTextSize(fontSize);
					tvLastOrTotal.setText(eventSessionResults.get(i).getTotalTime());
					trDetail.addView(tvLastOrTotal);					
				}
				
				
				tl.addView(tr, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				
				tlDetail.addView(trDetail, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				posReloaded = false;
			
			}
			
		}
		
		
	    private class resultJSONListener implements ResultsListeners.HttpResultsListener {
			@Override
			public void onResultsSucceeded(String result) {
				parseRaceResultJsonString(result);
			}
		}
	    
	    
		/**
		 * Picks the most recently started race from an array of races by comparing each started_at
		 * with the latest one seen, and copies its run id, title and flag status. The title is
		 * still set when parsing stops early, because the finally block runs after the return.
		 */
		private void parseRaceJsonString(String AJson) {
			String temp;
			try {
				JSONArray jsonArray = new JSONArray(AJson);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					temp = jsonArray.getJSONObject(i).getString("started_at");
					// When no start time is stored yet, the first entry seeds it, compares equal
					// to itself and is taken before later entries are checked.
					if (startedAt.equals(""))
						startedAt = temp;
					
					try{
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
		            Date parsedTimeStamp1 = dateFormat.parse(startedAt);
		            Date parsedTimeStamp2 = dateFormat.parse(temp);
		            
		            // keep the most recently started race
			        if (parsedTimeStamp2.after(parsedTimeStamp1) || startedAt.equals(temp)) {
			        	runID = jsonArray.getJSONObject(i).getInt("run_id");
			        	startedAt = temp;
			    		fTitle = getGroupName(jsonArray.getJSONObject(i)) + " - " + jsonArray.getJSONObject(i).getString("description");
			    		fFlagStatus = jsonArray.getJSONObject(i).getString("flag_status");
			        }
					}catch(Exception e){
					}					
				}
				
			} catch (JSONException e) {
				return;
			} finally {
				
				lblTitle.setText(fTitle);
				if (runID!=0)
					getRaceResult();
			}
		}
		
		
		
		/**
		 * Wraps the whole text in a URLSpan with "#" as its target, so the view renders it as a
		 * link.
		 */
		public static void makeTextViewHyperlink(TextView tv) {
			   SpannableStringBuilder ssb = new SpannableStringBuilder();
			   
			   ssb.append(tv.getText());
			   ssb.setSpan(new URLSpan("#"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			   tv.setText(ssb, TextView.BufferType.SPANNABLE);
		}
	    
	    
}
