/*
 * Shows one web page full-screen: the title extra becomes the activity title, and the link extra
 * is loaded into a WebView created in code.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the "link" extra under the "title" extra.
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView wvPage = new WebView(this);
        setContentView(wvPage);

        setTitle(getIntent().getStringExtra("title"));
        wvPage.loadUrl(getIntent().getStringExtra("link"));
    }
}
