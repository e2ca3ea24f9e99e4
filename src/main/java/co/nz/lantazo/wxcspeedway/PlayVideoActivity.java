/*
 * Shows a full-screen WebView that loads the embed page for the id passed in the intent.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the video named by the "videoid" extra in the web player.
 */
public class PlayVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView wvVideo = new WebView(this);
        setContentView(wvVideo);

        // Enabled before loadUrl so the page's scripts run from the first load.
        wvVideo.getSettings().setJavaScriptEnabled(true);
        wvVideo.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("videoid"));
    }
}
