/*
 * Opens each remaining menu entry of a fresh MainActivity and checks what the screen shows once
 * its data is in. List screens go through list(), which waits for the ListFragment in
 * frame_container to get an adapter and checks its row count. row() then renders one row as text,
 * with '|' between its lines. Entries that start another activity are followed with open(). The
 * last two tests check the calendar's loading dialog across a configuration change and
 * CalendarItem's date handling.
 */
package co.nz.lantazo.wxcspeedway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J8 calendar, J9 news, J10 videos, J11 Speedway TV, J12 About and J13 terms, as the menu opens
 * them, and the calendar's date rules.
 */
public class SectionsTest extends AppTestCase {

    private MainActivity main;

    @Before
    public void openMain() {
        // A fresh activity for every test, so no screen carries over from another.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The rows of a list section once its data is in. */
    private ListView list(int position, int rows) throws Exception {
        main.displayView(position);
        // The fragment can be in place before its adapter is, so both conditions must hold.
        waitFor("section " + position, () -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof ListFragment
                && ((ListFragment) main.getFragmentManager().findFragmentById(R.id.frame_container)).getListAdapter() != null);
        ListView list = ((ListFragment) main.getFragmentManager().findFragmentById(R.id.frame_container)).getListView();
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private static String row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Renders the row through the adapter off screen, so rows need not be scrolled into view.
        return text(adapter.getView(position, null, list)).trim().replace('\n', '|');
    }

    @Test
    public void calendarGroupsTheSeasonByYear() throws Exception {
        // 8 rows: the six meetings plus one header for each of the two years, each header ahead of
        // its year's dates.
        ListView list = list(3, 8);
        String[] rows = {"2015", "14/03|Season Opener", "04/04|Easter Classic", "05/11|Guy Fawkes Spectacular",
                "26/12|Boxing Day Bash", "2016", "23/01|Stock Car Teams Champs", "13/02|Midget Grand Prix"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], row(list, i));
        }
    }

    @Test
    public void newsShowsHeadlinesAndSummaries() throws Exception {
        ListView list = list(4, 3);
        assertEquals("Carter wins the Season Opener|Jake Carter led every lap of the F2 Midgets feature.", row(list, 0));
        // The stub server's RSS escapes & as &amp;, so this plain & checks that the app decodes
        // the entity.
        assertEquals("Easter Classic entries open|Entries close on 28 March & late entries pay double.", row(list, 1));
    }

    @Test
    public void videosListThePlaylistAndPlayTheTappedOne() throws Exception {
        ListView list = list(6, 3);
        // Each row shows the video title, then its id.
        assertEquals("Season Opener: F2 Midgets Feature|Xk3pQ7rT9aB", row(list, 0));
        assertEquals("Easter Classic: Super Stock Heat 1|pR6tY1uH5eF", row(list, 2));

        // Taps row 2, the Super Stock heat asserted above.
        list.performItemClick(null, 2, 2);
        PlayVideoActivity player = open(main, PlayVideoActivity.class).get();
        WebView video = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The player's WebView loads the embed page for the tapped video's id.
        assertEquals("https://www.youtube.com/embed/pR6tY1uH5eF", shadowOf(video).getLastLoadedUrl());
    }

    @Test
    public void speedwayTvPagesSwipe() throws Exception {
        main.displayView(7);
        waitFor("Speedway TV", () -> main.findViewById(R.id.viewflipper) != null);
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.viewflipper);
        // All swipes run along y = 100; going from 300 to 300 moves nothing, so the first page
        // stays.
        swipe(flipper, 300, 300);
        assertEquals(0, flipper.getDisplayedChild());
        // A leftward swipe of 200 px shows the next page; a second one leaves it there, and a
        // rightward one goes back to page 0.
        swipe(flipper, 300, 100);
        assertEquals(1, flipper.getDisplayedChild());
        swipe(flipper, 300, 100);
        assertEquals(1, flipper.getDisplayedChild());
        swipe(flipper, 100, 300);
        assertEquals(0, flipper.getDisplayedChild());
    }

    /**
     * A down at fromX and an up at toX 100 ms later, with no move events in between.
     */
    private static void swipe(ViewFlipper flipper, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void aboutShowsTheVersionAndLinksToTheMaker() {
        main.displayView(8);
        AboutActivity about = open(main, AboutActivity.class).get();
        assertEquals("1.0", about.lblAppVersion.getText().toString());
        // Tapping the powered-by label starts a browser view intent for the maker's page.
        about.lblPoweredBy.performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.appmaker.example"), browser.getData());
    }

    @Test
    public void termsAreShownToRead() {
        main.displayView(9);
        TCActivity terms = open(main, TCActivity.class).get();
        assertEquals("Terms and Conditions", terms.getTitle().toString());
        // The terms arrive as HTML through loadDataWithBaseURL, so the data passed there is what
        // gets checked.
        String page = shadowOf(terms.wvTC).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("WXC Speedway Terms and Conditions of Service"));
        assertTrue(page.contains("Privacy Policy</a>"));
    }

    @Test
    public void calendarLoadingDialogGoesWithTheScreenItWasShownOn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().displayView(3);
        // Runs the pending fragment transaction now, so the fragment can be fetched before the
        // change.
        controller.get().getFragmentManager().executePendingTransactions();
        CalendarItemFragment calendar = (CalendarItemFragment) controller.get().getFragmentManager().findFragmentById(R.id.frame_container);
        // The night qualifier makes a new configuration, which is applied through the controller
        // on the next line.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The loading dialog shown on the old screen is no longer showing after the change.
        assertFalse(calendar.pd.isShowing());
        waitFor("the calendar", () -> calendar.getListAdapter() != null);
        // The fragment captured before the change ends up attached to the activity the controller
        // now holds.
        assertEquals(controller.get(), calendar.getActivity());
    }

    @Test
    public void calendarDateRules() {
        CalendarItem item = new CalendarItem(1, "Season Opener");
        item.setDate("2015-03-14");
        assertEquals("2015", item.getYear());
        assertEquals("14/03", item.getMonthDay());
        // Any date pattern can be applied to the stored date.
        assertEquals("14/03/2015", item.getDateTime("dd/MM/yyyy"));
        // A date that does not parse gives an empty year and month-day instead of an exception.
        item.setDate("soon");
        assertEquals("", item.getYear());
        assertEquals("", item.getMonthDay());
    }
}
