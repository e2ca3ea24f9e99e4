// Stand-in for the Autobahn Android WebSocket library, which no registry serves: the members the
// app calls, handing the work on to org.java-websocket:Java-WebSocket.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
