/*
 * Drives the home screen: it inflates the layout, makes each navigation button call
 * MainActivity.displayView with a section index, and starts an endless spinning logo animation.
 * Buttons that share a destination pass the same index. It then requests a banner ad through
 * SpeedwayHttpGet, and resultBannerAdJSONListener hands the reply to parseBannerAdJsonString. That
 * method sets the title, starts LoadImage to download the picture in the background, and makes the
 * picture open WebviewActivity. An OrientationEventListener is enabled in onCreateView and
 * disabled in onDestroyView, and onResume locks the host activity to portrait.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    TextView lblBannerTitle;

    ImageView imgBannerImage;
    ImageView imgWXC;

    ArrayList<Event> eventList;
    /**
     * Written on the background thread by LoadImage and returned from doInBackground; if a
     * download or decode throws, the value left by any earlier load is returned instead.
     */
    Bitmap bitmap;
    /**
     * Created and enabled for each view in onCreateView and disabled in onDestroyView, so the two
     * calls stay paired across view re-creation.
     */
    OrientationEventListener orientation;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps this fragment instance across activity re-creation, so fields outlive the
        // activity. onCreateView still runs for each new view, rebinding widgets and requesting a
        // fresh banner.
        setRetainInstance(true);

        View theView = inflater.inflate(R.layout.fragment_home, container, false);

        lblBannerTitle = (TextView) theView.findViewById(R.id.lblBannerTitle);

        imgBannerImage = (ImageView) theView.findViewById(R.id.imgBannerImage);

        Button btnEvent = (Button) theView.findViewById(R.id.btnOfficialResults);
        btnEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing instead of failing; the cast assumes the host is MainActivity.
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(2);
                }
            }
        });
        ImageButton btnHistoricalTiming = (ImageButton) theView.findViewById(R.id.btnHistoricalTimingNew);
        btnHistoricalTiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(2);
                }
            }
        });

        Button btnVideos = (Button) theView.findViewById(R.id.btnVideo);
        btnVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(6);
                }
            }
        });

        Button btnNews = (Button) theView.findViewById(R.id.btnNews);
        btnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(4);
                }
            }
        });
        ImageButton btnNewsNew = (ImageButton) theView.findViewById(R.id.btnNewsNew);
        btnNewsNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(4);
                }
            }
        });


        Button btnSeasonCalendar = (Button) theView.findViewById(R.id.btnSeasonCalendar);
        btnSeasonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(3);
                }
            }
        });
        ImageButton btnCalendarNew = (ImageButton) theView.findViewById(R.id.btnCalendarNew);
        btnCalendarNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(3);
                }
            }
        });

        Button btnLive = (Button) theView.findViewById(R.id.btnLive);
        btnLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(1);
                }
            }
        });
        ImageButton btnLiveNew = (ImageButton) theView.findViewById(R.id.btnLiveTimingNew);
        btnLiveNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(1);
                }
            }
        });

        Button btnRead = (Button) theView.findViewById(R.id.btnRead);
        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other buttons, this one starts a separate MessagesActivity instead of
                // switching sections through MainActivity.
                Intent ia = new Intent(getActivity(), MessagesActivity.class);
                startActivity(ia);
            }
        });

        Button btnSeasonStandings = (Button) theView.findViewById(R.id.btnSeasonStandings);
        btnSeasonStandings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeFragment.this.getActivity() != null) {
                    ((MainActivity)HomeFragment.this.getActivity()).displayView(2);
                }
            }
        });

        // The callback body is empty, so the listener receives orientation events but acts on none
        // of them.
        orientation = new OrientationEventListener(getActivity(), 3) {
            @Override
            public void onOrientationChanged(int orientation) {
            }
        };
        orientation.enable();

        imgWXC = (ImageView) theView.findViewById(R.id.imgLantazo);

        //Spin the logo back and forth endlessly
        Animation rotate = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f
                ,Animation.RELATIVE_TO_SELF,0.5f);
        // Each pass lasts five seconds around the image's centre. REVERSE makes every second pass
        // run from 360 back to 0 degrees, and the accelerate interpolator starts each pass slowly
        // and speeds it up.
        rotate.setDuration(5000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new AccelerateInterpolator());
        rotate.setRepeatMode(Animation.REVERSE);
        imgWXC.startAnimation(rotate);

        // Called on every view creation, so each new view makes its own ad request.
        getBannerAd();
        return theView;
    }

    private void GetEventList(){
        // Sends the event request with the first two parameter slots empty, unlike getBannerAd;
        // the reply goes through resultJSONListener to ParseEventJsonString.
        SpeedwayHttpGet eventJson = new SpeedwayHttpGet(getActivity());

        String url = "http://speedway.example/api/event/";
        String[] params = {"", "", url, ""};
        eventJson.setOnResultsListener(new resultJSONListener());
        eventJson.execute(params);
    }

    private void getBannerAd(){
        SpeedwayHttpGet eventJson = new SpeedwayHttpGet(getActivity());
        String url = "https://speedway.example/api/ad/";
        // Passes the static MainActivity credentials in the first two slots, the URL in the third
        // and an empty string in the fourth.
        String[] params = {MainActivity.username, MainActivity.password, url, "" };
        eventJson.setOnResultsListener(new resultBannerAdJSONListener());
        eventJson.execute(params);
    }

    private void parseBannerAdJsonString(String result){
        // Each getString throws JSONException when its key is missing, and the empty catch then
        // skips everything after it: no title, no image download and no click handler. The content
        // value is read and discarded, but its key must still be present for the rest to run.
        try{
            JSONObject c = new JSONObject(result);
            final String sTitle = c.getString("title");
            c.getString("content");
            String sContent_url = c.getString("content_url");
            final String sAbsolute_url = c.getString("absolute_url");

            lblBannerTitle.setText(sTitle);

            // A new task is needed each time because an AsyncTask instance can be executed only
            // once.
            LoadImage loadImage = new LoadImage();
            String[] params = {sContent_url};
            loadImage.execute(params);


            // Captures the final locals sAbsolute_url and sTitle, which WebviewActivity receives
            // as the link and title extras.
            imgBannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(HomeFragment.this.getActivity(), WebviewActivity.class);
                    i.putExtra("link", sAbsolute_url);
                    i.putExtra("title", sTitle);
                    startActivity(i);
                }
            });

        }
        catch (JSONException e)  {
        }
    }

    private void ParseEventJsonString(String AJson) {
        // Ignores its JSON argument and shows the name of the first entry in eventList, so it
        // needs eventList to be non-null and non-empty or it throws.
        Toast.makeText(HomeFragment.this.getActivity(), eventList.get(0).getName(), Toast.LENGTH_LONG).show();
    }


    private class resultJSONListener implements ResultsListeners.HttpResultsListener {
        @Override
        public void onResultsSucceeded(String result) {
            ParseEventJsonString(result);
        }
    }

    private class resultBannerAdJSONListener implements ResultsListeners.HttpResultsListener {
        @Override
        public void onResultsSucceeded(String result) {
            parseBannerAdJsonString(result);
        }
    }

    private class resultJSONTestListener implements ResultsListeners.HttpResultsListener {
        @Override
        public void onResultsSucceeded(String result) {
            // Shows the raw response text in a long toast without parsing it.
            Toast.makeText(HomeFragment.this.getActivity(), result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes the image URL as its only argument; the String progress type is never published.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Clears the previous banner on the UI thread before the download starts, so a failed
            // load leaves the view blank.
            imgBannerImage.setImageDrawable(null);
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // try-with-resources closes the stream. A failing URL or connection, or a content
                // object that is not an InputStream, lands in the outer catch, and decodeStream
                // returns null for data it cannot decode.
                try (InputStream in = (InputStream)new URL(args[0]).getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap image) {

            // A null result skips everything here, leaving the view empty from onPreExecute.
            if(image != null){
                imgBannerImage.setImageBitmap(image);
                // The true argument makes the set share its interpolator with its children. moving
                // shifts the image right by 30% of the parent width over 3 seconds, while moving2
                // shifts it left by 60% over 6 seconds, repeating in reverse.
                AnimationSet rollingIn = new AnimationSet(true);

                TranslateAnimation moving = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0.3f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
                moving.setDuration(3000);

                TranslateAnimation moving2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,-0.6f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
                moving2.setDuration(6000);
                moving2.setRepeatCount(Animation.INFINITE);
                moving2.setRepeatMode(Animation.REVERSE);

                RotateAnimation rotate = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f
                        ,Animation.RELATIVE_TO_SELF,0.5f);
                rotate.setDuration(6000);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setRepeatMode(Animation.REVERSE);

                // Both start together and their offsets add while they run, so for the first three
                // seconds the image moves by the sum of the two shifts.
                rollingIn.addAnimation(moving);
                rollingIn.addAnimation(moving2);
                imgBannerImage.startAnimation(rollingIn);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void InsertHeader(){
        // Builds a header row of three white-text cells (Position, Competitor and Total Time),
        // using the activity as context.
        TableRow tr = new TableRow(this.getActivity());
        tr.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textview = new TextView(this.getActivity());
        textview.setText("Position");
        textview.setTextColor(getResources().getColor(R.color.white));
        tr.addView(textview);

        TextView textview1 = new TextView(this.getActivity());
        textview1.setText("Competitor");
        textview1.setTextColor(getResources().getColor(R.color.white));
        tr.addView(textview1);

        TextView textview2 = new TextView(this.getActivity());
        textview2.setText("Total Time");
        textview2.setTextColor(getResources().getColor(R.color.white));
        tr.addView(textview2);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so portrait is requested again each time the fragment comes back;
        // the request is set on the host activity.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener enabled with this view goes with it.
        orientation.disable();
    }

}
