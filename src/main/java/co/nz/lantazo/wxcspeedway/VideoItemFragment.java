/*
 * Lists the videos of one playlist and opens a player screen for the item that is tapped. onCreate
 * starts an asynchronous fetch of the playlist feed with this fragment as the listener.
 * onResultsSucceeded parses the JSON, appends a VideoItem per entry to videoList and binds the
 * list through CustomVideoAdapter. Clicks read videoList by row position, so the adapter and the
 * list must stay in the same order.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import co.nz.lantazo.wxcspeedway.dummy.DummyContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoItemFragment extends ListFragment implements ResultsListeners.HttpResultsListener{

    /**
     * Backing data for the adapter. Each result is appended to it, so a second result would add
     * the entries again.
     */
    ArrayList<VideoItem>videoList;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoList=new ArrayList<VideoItem>();
        // The fetch starts as soon as the fragment is created. The list stays without an adapter
        // until a result arrives.
        GetVideoIDs("UUYgiCmTvTgudN2cg2cjT5qg");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent theIntent = new Intent(getActivity(), PlayVideoActivity.class);
        // Position indexes videoList directly because the adapter was built from this same list in
        // the same order.
        theIntent.putExtra("videoid",videoList.get(position).getVideoID());

        getActivity().startActivity(theIntent);

        if (null != mListener) {
            mListener.onFragmentInteraction(DummyContent.ITEMS.get(position).id);
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    public void GetVideoIDs(String playlistId){
        try {
            // Laid out as user, pass, URL, body, per the inline labels. The blanks mean no
            // credentials and no body are supplied.
            String params[] = {
                    /*user*/"",
                    /*pass*/"",
                    String.format("https://gdata.youtube.com/feeds/api/playlists/%s?v=2&alt=jsonc",playlistId),
                    /*postData*/""
            };

            SpeedwayHttpGet httpget = new SpeedwayHttpGet(getActivity());
            httpget.setOnResultsListener(this);
            httpget.execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResultsSucceeded(String result) {
        JSONObject feed;
        try {
            feed = new JSONObject(result);
            // Reached only if the text parsed as a JSON object; in that case no adapter is set and
            // the list stays empty.
            if (result.contains("Playlist not found")) {
                return;
            } else {
                // Expected shape is data.items[i].video.{title,id}. A missing key raises
                // JSONException, which stops the loop, keeping only the items already added.
                JSONArray jsonArray = feed.getJSONObject("data").getJSONArray("items");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj=jsonArray.getJSONObject(i);
                    JSONObject video=obj.getJSONObject("video");
                    String title=video.getString("title");
                    String videoId=video.getString("id");

                    VideoItem newItem=new VideoItem(title, videoId,"","","");
                    videoList.add(newItem);
                }
            }

        } catch (JSONException e) {
            // Malformed response: show whatever was collected so far
        }

        // Runs after the catch as well, so a partly parsed feed still shows the items collected
        // before the error.
        CustomVideoAdapter adapter = new CustomVideoAdapter(getActivity(), videoList);
        setListAdapter(adapter);
    }
}
