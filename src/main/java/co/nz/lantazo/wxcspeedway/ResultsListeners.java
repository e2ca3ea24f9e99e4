/*
 * Holds the single callback type that the HTTP tasks call with the reply text.
 */
package co.nz.lantazo.wxcspeedway;

/**
 * Callbacks through which the HTTP tasks hand their reply to a screen.
 */
public class ResultsListeners {

    public interface HttpResultsListener {
        void onResultsSucceeded(String result);
    }
}
