/*
 * Swaps the request that SpeedwayHttpPost builds for a GET, so callers pass four strings to
 * execute as for a POST, with the body slot unused.
 */
package co.nz.lantazo.wxcspeedway;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * GET with the same parameters and listener as SpeedwayHttpPost; the body slot is ignored.
 */
public class SpeedwayHttpGet extends SpeedwayHttpPost {

    public SpeedwayHttpGet(Context context) {
    }

    @Override
    protected HttpRequestBase createRequest(String url, String body) {
        return new HttpGet(url);
    }
}
