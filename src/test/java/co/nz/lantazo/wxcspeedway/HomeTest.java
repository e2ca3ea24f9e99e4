/*
 * Checks Home's banner and buttons on MainActivity, and the path of a pushed message from the
 * broadcast to MessagesActivity. The banner test follows the image to WebviewActivity, checking
 * the title and the url it loaded, then tries the read button and the calendar button. Content
 * comes from StubServer, so the expected texts are those of its data.
 */
package co.nz.lantazo.wxcspeedway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * J3 Home with its banner ad and its buttons, and J15 the pushed messages it reads.
 */
public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsTheBannerAndOpensTheSections() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = (TextView) main.findViewById(R.id.lblBannerTitle);
        ImageView image = (ImageView) main.findViewById(R.id.imgBannerImage);
        // The banner arrives by request, so the test waits on the image before reading the title.
        waitFor("the banner", () -> image.getDrawable() != null);
        assertEquals("Pit Stop Race Oils: 20% off", title.getText().toString());

        image.performClick();
        WebviewActivity page = open(main, WebviewActivity.class).get();
        assertEquals("Pit Stop Race Oils: 20% off", page.getTitle().toString());
        // WebviewActivity sets a WebView as its content view, so it is the only child of
        // android.R.id.content.
        WebView pageView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://speedway.example/ads/pit-stop/", shadowOf(pageView).getLastLoadedUrl());

        main.findViewById(R.id.btnRead).performClick();
        // Checks only that the read button starts MessagesActivity.
        open(main, MessagesActivity.class);

        main.findViewById(R.id.btnSeasonCalendar).performClick();
        // Waits for both the swap to CalendarItemFragment and its list adapter, which is set once
        // its data has arrived.
        waitFor("the calendar", () -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof CalendarItemFragment
                && ((CalendarItemFragment) main.getFragmentManager().findFragmentById(R.id.frame_container)).getListAdapter() != null);
    }

    @Test
    public void homeLetsGoOfTheOrientationSensorWhenItGoes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so that Home has a sensor to register on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Showing Home twice must leave exactly one listener, so the replaced Home must have
        // unregistered its own.
        for (int i = 0; i < 2; i++) {
            main.displayView(0);
            // Runs the replace at once, so the old fragment is gone before the listeners are
            // counted.
            main.getFragmentManager().executePendingTransactions();
            assertEquals(1, shadowOf(sensors).getListeners().size());
        }
    }

    @Test
    public void pushedMessagesAreListedNewestFirst() throws Exception {
        for (String message : new String[] {"Gates open at 6pm", "Feature starts at 9pm"}) {
            // Sent with the receive action and a message extra, which GcmBroadcastReceiver hands
            // to MessagesActivity to keep.
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
            // Waits for each message to be stored before sending the next, so their order is
            // fixed.
            waitFor("the message", () -> prefs().getString("messages", "").contains(message));
        }
        ListView list = Robolectric.buildActivity(MessagesActivity.class).setup().get().getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The later message comes first because getMessages reverses the stored order.
        assertEquals("Feature starts at 9pm", list.getAdapter().getItem(0));
        assertEquals("Gates open at 6pm", list.getAdapter().getItem(1));
    }
}
