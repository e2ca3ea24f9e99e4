/*
 * Fetches the feed once, when the fragment is created, using the signed-in credentials. On reply
 * it parses the XML into RSSItem objects for the list. The request runs through SpeedwayHttpGet,
 * whose listener calls back here with the body text.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.ListFragment;
import android.os.Bundle;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The news feed: each item's title and description, listed through RSSItemAdapter.
 */
public class RSSItemFragment extends ListFragment implements ResultsListeners.HttpResultsListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpeedwayHttpGet httpget = new SpeedwayHttpGet(getActivity());
        httpget.setOnResultsListener(this);
        // The last argument is the body slot, which a GET does not use.
        httpget.execute(MainActivity.username, MainActivity.password, "https://speedway.example/feed/", "");
    }

    @Override
    public void onResultsSucceeded(String result) {
        // The reply can arrive after the fragment has left its activity. Then there is no context
        // for the adapter, and the result is dropped.
        if (getActivity() == null) {
            return;
        }
        setListAdapter(new RSSItemAdapter(getActivity(), 0, parseFeed(result)));
    }

    /**
     * Items read before a malformed part of the feed are kept.
     */
    private ArrayList<RSSItem> parseFeed(String AXml) {
        ArrayList<RSSItem> items = new ArrayList<RSSItem>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(AXml));
            // Both are reset at each item start, so a field missing from an item gives an empty
            // string, not the previous item's value.
            String title = null, summary = null;
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // title and description count only inside an item, so the channel's own title
                    // is not taken as an item.
                    if (parser.getName().equals("item")) {
                        inItem = true;
                        title = "";
                        summary = "";
                    } else if (inItem && parser.getName().equals("title")) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the loop's next() continues after it.
                        title = parser.nextText();
                    } else if (inItem && parser.getName().equals("description")) {
                        summary = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                    inItem = false;
                    // An item is added only at its end tag, so <item><title>A</title></item>
                    // yields RSSItem("A", ""), and an item cut off before its end tag is not
                    // added.
                    items.add(new RSSItem(title, summary));
                }
            }
        } catch (Exception e) {
        }
        return items;
    }
}
