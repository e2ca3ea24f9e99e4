/*
 * Sends an HTTP request off the UI thread and hands the response body to a listener on the UI
 * thread. doInBackground reads four strings in a fixed order and passes them to putStatus.
 * putStatus builds the request through createRequest, adds a JSON content type and optional Basic
 * auth, and applies timeouts before running it. Any failure is turned into text and returned as
 * the result, so the listener receives either the body or an error string. onPostExecute delivers
 * the result, so setOnResultsListener must be called before execute.
 */
package co.nz.lantazo.wxcspeedway;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import net.iharder.Base64;

public class SpeedwayHttpPost extends AsyncTask<String, Void, String> {
    /**
     * Callback fired from onPostExecute; there is no null check, so a task run without a listener
     * throws once the result arrives.
     */
    ResultsListeners.HttpResultsListener listener;

    public void setOnResultsListener(ResultsListeners.HttpResultsListener listener) {
        this.listener = listener;
    }
    private String getCredentials(String username, String password) {
        return Base64.encodeBytes((username + ":" + password).getBytes());
    }

    public String putStatus(String username, String password, String URL, String speedwayAttr){
        String responseBody;
        try {
            String aURL = "";
            // An empty URL stays empty. A null URL throws here, and that is reported through the
            // catch below like any other failure.
            if (! URL.equals("")) { aURL = URL; }

            HttpClient httpClient = new DefaultHttpClient();
            // Subclasses may override createRequest to send a different HTTP method; the headers
            // and timeouts below apply to whatever it returns.
            HttpRequestBase httpRequest = createRequest(aURL, speedwayAttr);

            httpRequest.addHeader("Content-Type", "application/json");

            /* Add user:pass details if both are present and not a blank string */
            if (username != null && password != null ) {
                if (! username.equals("") && ! password.equals("") ) {
                    // Adds a preemptive Authorization header (non-proxy, credentials encoded as
                    // UTF-8), so the first request already carries the credentials. With a blank
                    // user or password no header is sent.
                    httpRequest.addHeader(BasicScheme.authenticate(
                            new UsernamePasswordCredentials(username, password),
                            "UTF-8", false));
                }
            }

            /* Timeouts in milliseconds */
            HttpParams httpParameters = httpClient.getParams();
            // Both limits are 10 seconds: one for opening the connection and one for waiting
            // between data packets.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            HttpConnectionParams.setTcpNoDelay(httpParameters, true);

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            HttpEntity responseEntity = httpResponse.getEntity();
            // Reads the whole body into memory as a String; a response with no entity throws and
            // ends up in the catch.
            responseBody = EntityUtils.toString(responseEntity);

        } catch (Throwable t) {
            Log.e("SpeedwayHTTPPost", "Exception in updateStatus()", t);
            Log.e("SpeedwayHTTPPost", t.toString());
            // Callers cannot tell an error from a body except by its content, e.g.
            // "java.net.UnknownHostException: ..." arrives as the result.
            responseBody = t.toString();
        }
        return responseBody;
    }

    /**
     * The request for the URL and body; subclasses send another method.
     */
    protected HttpRequestBase createRequest(String url, String body) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new StringEntity(body));
        return httpPost;
    }

    @Override
    protected String doInBackground(String... params) {
        // Expected order is username, password, URL, request body; fewer than four values throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        String result = putStatus(params[0], params[1], params[2], params[3]);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, so the listener may touch views directly.
        listener.onResultsSucceeded(result);
    }
}
