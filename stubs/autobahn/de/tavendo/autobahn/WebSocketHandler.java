// Stand-in for the Autobahn Android WebSocket library, which no registry serves: the callbacks
// the app overrides, called on the main thread by WebSocketConnection.
package de.tavendo.autobahn;

public class WebSocketHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
