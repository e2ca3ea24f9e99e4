/*
 * Starts SplashActivity as the launcher would and follows the screens it hands on to, checking
 * stored preferences along the way. The terms test walks through disagree and agree in turn. The
 * sign-in test first marks the terms as agreed so the splash goes straight to sign-in. Both rely
 * on the preferences that prefs() reads and on MainActivity's static username and password.
 */
package co.nz.lantazo.wxcspeedway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J1 the terms gate and J2 the sign-in, from the launcher.
 */
public class SplashTest extends AppTestCase {

    @Test
    public void termsShowUntilAgreed() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the terms not yet agreed, the splash finishes at once and hands on to
        // NewTCActivity.
        assertTrue(splash.isFinishing());
        NewTCActivity terms = open(splash, NewTCActivity.class).get();
        assertEquals("Terms and Conditions", terms.getTitle().toString());
        String page = shadowOf(terms.wvTC).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Terms and Conditions of Service"));
        assertTrue(page.contains("Privacy Policy</a>"));

        terms.btnDisagree.performClick();
        // Disagreeing stores an empty newTC and returns to the splash, which opens the terms
        // again.
        assertEquals("", prefs().getString("newTC", null));
        splash = open(terms, SplashActivity.class).get();
        terms = open(splash, NewTCActivity.class).get();

        terms.btnAgree.performClick();
        assertEquals("Y", prefs().getString("newTC", null));
        splash = open(terms, SplashActivity.class).get();
        // Once newTC is Y, the splash starts nothing and shows its sign-in form.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNotNull(splash.findViewById(R.id.btnSignIn));
    }

    @Test
    public void signInChecksTheUserAndKeepsHim() throws Exception {
        prefs().edit().putString("newTC", "Y").commit();
        // The static fields are cleared so the asserts below see only what this sign-in sets.
        MainActivity.username = null;
        MainActivity.password = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        signIn(splash, "driver1", "wrong");
        // A wrong password is refused with a toast containing Invalid, and no screen is started.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        signIn(splash, "driver1", "secret1");
        waitFor("the sign-in", () -> splash.isFinishing());
        open(splash, MainActivity.class);
        assertEquals("driver1", MainActivity.username);
        assertEquals("secret1", MainActivity.password);
        String stored = prefs().getString("password", "");
        // The stored password is not the plain one, but it decrypts back to it.
        assertNotEquals("secret1", stored);
        assertEquals("secret1", SecurityUtils.decrypt("KEY_HERE", stored));

        // Clearing the static password makes the next splash restore it from the preferences.
        MainActivity.password = null;
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        open(again, MainActivity.class);
        assertEquals("secret1", MainActivity.password);
    }

    private static void signIn(SplashActivity splash, String username, String password) {
        ((EditText) splash.findViewById(R.id.edtUsername)).setText(username);
        ((EditText) splash.findViewById(R.id.edtPassword)).setText(password);
        splash.findViewById(R.id.btnSignIn).performClick();
    }
}
