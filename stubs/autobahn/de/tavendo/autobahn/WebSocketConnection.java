// Stand-in for the Autobahn Android WebSocket library, which no registry serves: the members the
// app calls, handing the work on to org.java-websocket:Java-WebSocket and delivering its callbacks
// on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    /**
     * Opens the connection in the background; a connection that is open or still opening refuses
     * a second one.
     */
    public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI: " + e.getMessage());
        }
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Passes on Java-WebSocket's raw protocol close code, such as 1000, where
                        // Autobahn gives its handler its own small CLOSE_ constants such as
                        // CLOSE_NORMAL.
                        handler.onClose(code, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        client.connect();
    }

    public boolean isConnected() {
        return client != null && !client.isClosing() && !client.isClosed();
    }

    public void disconnect() {
        if (client != null) {
            client.close();
        }
    }

    public void sendTextMessage(String payload) {
        client.send(payload);
    }
}
