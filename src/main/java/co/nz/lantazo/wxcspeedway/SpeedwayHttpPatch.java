/*
 * Overrides only the request factory of SpeedwayHttpPost, so credentials and the listener work as
 * they do for a POST.
 */
package co.nz.lantazo.wxcspeedway;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * PATCH with the same parameters and listener as SpeedwayHttpPost; the body goes out as JSON.
 */
public class SpeedwayHttpPatch extends SpeedwayHttpPost {

    @Override
    protected HttpRequestBase createRequest(String url, String body) throws Exception {
        // A request base that carries a body, with PATCH returned as its method name.
        HttpEntityEnclosingRequestBase httpPatch = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return "PATCH";
            }
        };
        // A malformed url makes new URI throw, and the exception propagates to the caller.
        httpPatch.setURI(new URI(url));
        httpPatch.setEntity(new StringEntity(body));
        return httpPatch;
    }
}
