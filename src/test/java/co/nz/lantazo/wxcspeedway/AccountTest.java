/*
 * Checks the password change dialog against StubServer's user data, and checks SpeedwayHttpPost
 * against a local echo server. The password test changes the server's stored password and always
 * sets it back in a finally block, so later tests still sign in with secret1. The POST test reads
 * each request back through the echo reply: method, body and Authorization header.
 */
package co.nz.lantazo.wxcspeedway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J14 the change of password and J16 SpeedwayHttpPost.
 */
public class AccountTest extends AppTestCase {

    private static final String USER_URL = "https://timing.example/api/user/current/";

    @Test
    public void changePasswordChecksThenChangesIt() throws Exception {
        // setup runs onCreate with no saved state, so Home is shown before the dialog is opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.displayView(10);
        // The dialog is shown through a fragment transaction, so the test waits until the looper
        // has run it.
        waitFor("the dialog", () -> main.getFragmentManager().findFragmentByTag("ChangePasswordFragment") != null);
        View dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("ChangePasswordFragment")).getView();

        // These three tries are checked without waiting, and none of them changes
        // MainActivity.password.
        change(dialog, "wrong", "secret2", "secret2");
        assertEquals("The current password is wrong", ShadowToast.getTextOfLatestToast());
        change(dialog, "secret1", "", "");
        assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
        change(dialog, "secret1", "secret2", "secret3");
        assertEquals("Mismatch new password", ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", MainActivity.password);

        try {
            change(dialog, "secret1", "secret2", "secret2");
            // The success toast follows the server's reply, so the test waits for it.
            waitFor("the change", () -> "Password Updated.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("secret2", MainActivity.password);
            // The new password is also stored encrypted in preferences, and decrypting it with the
            // same key text gives it back.
            assertEquals("secret2", SecurityUtils.decrypt("KEY_HERE", prefs().getString("password", "")));
            // putStatus runs the request directly, so the server's answer is checked here: secret2
            // now signs in and secret1 is refused.
            assertTrue(new SpeedwayHttpGet(main).putStatus("driver1", "secret2", USER_URL, "").contains("driver1"));
            assertTrue(new SpeedwayHttpGet(main).putStatus("driver1", "secret1", USER_URL, "").contains("Invalid"));
        } finally {
            // Restores secret1 on the server with a PATCH signed with secret2, even when an
            // assertion has failed.
            new SpeedwayHttpPatch().putStatus("driver1", "secret2", USER_URL, "{\"password\": \"secret1\"}");
        }
    }

    private static void change(View dialog, String current, String newPassword, String again) {
        ((EditText) dialog.findViewById(R.id.edtCurrentPassword)).setText(current);
        ((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.edtNewPasswordAgain)).setText(again);
        // Clicking the button runs the dialog's checks on the three fields as they were just set.
        dialog.findViewById(R.id.btnChangePW).performClick();
    }

    @Test
    public void postSendsTheBodyWithBasicAuthOnlyWhenBothAreGiven() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // The reply is the method, body and Authorization header, separated by spaces; a
            // missing header prints as null.
            byte[] reply = (exchange.getRequestMethod() + " " + body + " " + exchange.getRequestHeaders().getFirst("Authorization")).getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        echo.start();
        String url = "http://localhost:" + echo.getAddress().getPort() + "/";
        try {
            // Both credentials give a Basic header, while an empty password sends no header at
            // all.
            assertEquals("POST {\"lap\":6} Basic ZHJpdmVyMTpzZWNyZXQx", post("driver1", "secret1", url));
            assertEquals("POST {\"lap\":6} null", post("driver1", "", url));
        } finally {
            echo.stop(0);
        }
        // After stop nothing listens, so the request cannot connect, yet the listener still gets a
        // reply, here beginning with org.apache.http.
        assertTrue(post("", "", url).startsWith("org.apache.http"));
    }

    private String post(String username, String password, String url) throws Exception {
        // A one-slot array, so the lambda can store the reply and waitFor can poll it.
        final String[] reply = new String[1];
        SpeedwayHttpPost post = new SpeedwayHttpPost();
        post.setOnResultsListener(result -> reply[0] = result);
        post.execute(username, password, url, "{\"lap\":6}");
        // The slot stays null until the listener runs, which happens once the looper delivers the
        // result.
        waitFor("the reply", () -> reply[0] != null);
        return reply[0];
    }
}
