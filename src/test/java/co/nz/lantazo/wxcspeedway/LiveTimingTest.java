/*
 * Drives MainActivity's live race screen in Robolectric, once by polling and once over the
 * WebSocket, and checks the table while the race document is edited underneath it. Each test
 * starts with showLive, which waits for the header row and four driver rows. nextLap rewrites race
 * 103 as one lap later, and each waitFor gives the app time to pick that change up before anything
 * is asserted. drivers() reads the table back as one flat line per row, and drawable() gives the
 * resource id behind an arrow or flag.
 */
package co.nz.lantazo.wxcspeedway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J4 live timing by HTTP polling, J5 by WebSocket, and the rules of the live table.
 */
public class LiveTimingTest extends AppTestCase {

    /**
     * Kept as a field so liveRules can rotate the same activity and the WebSocket test can pause
     * it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * position picks the menu entry; rows counts the header row plus one row per driver, so 5
     * means four drivers.
     */
    private void showLive(int position, int rows) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.displayView(position);
        // Checking the child count, and not just that the table exists, waits for the rows,
        // because the table can be present before they arrive.
        waitFor("the live race", () -> table() != null && table().getChildCount() == rows);
    }

    private TableLayout table() {
        return (TableLayout) main.findViewById(R.id.tableLayout);
    }

    private TextView view(int id) {
        return (TextView) main.findViewById(id);
    }

    /** Each row's position and driver, leader first. */
    private List<String> drivers() {
        List<String> rows = new ArrayList<String>();
        // Starts at 1 because child 0 is the header row; each row's cells become one line such as
        // "1 501 Jake Carter".
        for (int i = 1; i < table().getChildCount(); i++) {
            rows.add(text(table().getChildAt(i)).trim().replace('\n', ' '));
        }
        return rows;
    }

    private int drawable(View image) {
        ImageView imageView = (ImageView) image;
        // 0 stands for no picture, so an empty arrow cell can be compared like the others;
        // otherwise this is the id the shadow recorded, e.g. R.drawable.up_arrow.
        return imageView.getDrawable() == null ? 0 : shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    /** Moves the active race (Carter, Norris, Whitfield, Rata on lap 5) on a lap: Whitfield passes Norris. */
    private void nextLap(final double whitfieldBestLap) throws Exception {
        editRaces(doc -> {
            JSONArray results = results(doc, 103);
            // Swaps entries 1 and 2. The stub server numbers positions by array order, so this
            // makes Whitfield second and Norris third. JSONArray.put returns the array, which is
            // what lets the two puts chain.
            Object norris = results.get(1);
            results.put(1, results.get(2)).put(2, norris);
            // Index 1 holds Whitfield after the swap, so only his best lap changes.
            results.getJSONObject(1).getJSONObject("best_lap").put("laptime_seconds", whitfieldBestLap);
            for (int i = 0; i < results.length(); i++) {
                // Every driver gets 4 laps to go, last lap 6 and 15.4 s more total time, so the
                // gaps between them stay as they were.
                JSONObject lastLap = results.getJSONObject(i).put("laps_to_go", 4).getJSONObject("last_lap");
                lastLap.put("lap", 6).put("total_time_seconds", lastLap.getDouble("total_time_seconds") + 15.4);
            }
        });
    }

    @Test
    public void pollingShowsTheActiveRaceAndItsChanges() throws Exception {
        // Menu position 1 is the polled screen.
        showLive(1, 5);
        assertEquals("F2 Midgets - Feature", view(R.id.lblRaceResultsTitle).getText().toString());
        // The green flag is shown while the race runs.
        assertEquals(R.drawable.flag_green2, drawable(main.findViewById(R.id.imgStatus)));
        assertEquals("[1 501 Jake Carter, 2 503 Liam Norris, 3 502 Sam Whitfield, 4 504 Ben Rata]", drivers().toString());

        nextLap(15.33);
        waitFor("the next lap", () -> drivers().get(1).contains("Whitfield"));
        assertEquals("[1 501 Jake Carter, 2 502 Sam Whitfield, 3 503 Liam Norris, 4 504 Ben Rata]", drivers().toString());
        // Column 1 holds the movement arrow: none for Carter, who kept first; up for Whitfield,
        // 3rd to 2nd; down for Norris, 2nd to 3rd.
        assertEquals(0, drawable(((TableRow) table().getChildAt(1)).getChildAt(1)));
        assertEquals(R.drawable.up_arrow, drawable(((TableRow) table().getChildAt(2)).getChildAt(1)));
        assertEquals(R.drawable.down_arrow, drawable(((TableRow) table().getChildAt(3)).getChildAt(1)));

        // With no active race, the stub server answers the active-race request with an empty body,
        // and the screen clears its table and hides the flag.
        editRaces(doc -> doc.put("active", JSONObject.NULL));
        waitFor("the end of the race", () -> table().getChildCount() == 0);
        assertEquals("No race data available.\nData will be automatically reloaded.", view(R.id.lblRaceResultsTitle).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgStatus).getVisibility());
    }

    @Test
    public void webSocketFillsTheTableAndATapShowsTheDriver() throws Exception {
        // Position 5 gets the same race over the WebSocket; the title matches the polled screen's.
        showLive(5, 5);
        assertEquals("F2 Midgets - Feature", view(R.id.lblRaceResultsTitle).getText().toString());

        nextLap(15.33);
        // The stub server broadcasts to every WebSocket client when it reloads changed files, so
        // this lap arrives without the app asking.
        waitFor("the pushed lap", () -> text(table().getChildAt(2)).contains("Whitfield"));

        ((TableRow) table().getChildAt(1)).getChildAt(1).performClick();
        waitFor("the driver", () -> main.getFragmentManager().findFragmentByTag("CompetitorFragment") != null);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("CompetitorFragment");
        String shown = text(dialog.getView());
        assertTrue(shown, shown.contains("501") && shown.contains("Jake Carter"));
        controller.pause();
    }

    @Test
    public void liveRules() throws Exception {
        showLive(1, 5);
        TextView lapsToGo = view(R.id.lblLapsToGo);
        // Before rotating, the laps-to-go label is hidden.
        assertEquals(View.INVISIBLE, lapsToGo.getVisibility());

        // After rotate(controller, true) the label shows the race's laps to go, and the details
        // table shows five columns.
        rotate(controller, true);
        assertEquals(View.VISIBLE, lapsToGo.getVisibility());
        assertEquals("5 lap(s) to go", lapsToGo.getText().toString());
        TableLayout details = (TableLayout) main.findViewById(R.id.tlDetails);
        // Row 0 of the details table is its header: column 2 is Best Lap, which bestLap() reads,
        // and column 3 is Diff.
        assertEquals("Last Lap\nLap\nBest Lap\nDiff\nTotal Time\n", text(details.getChildAt(0)));
        // Row 1, the leader's, starts with the purple best lap.
        assertEquals(main.getResources().getColor(R.color.purple), bestLap(details, 1).getCurrentTextColor());

        // The fastest best lap moves to a driver who changed places: the flag follows him.
        nextLap(15.0);
        waitFor("the next lap", () -> drivers().get(1).contains("Whitfield"));
        assertEquals(main.getResources().getColor(R.color.purple), bestLap(details, 2).getCurrentTextColor());
        assertTrue(bestLap(details, 1).getCurrentTextColor() != main.getResources().getColor(R.color.purple));
        assertTrue(bestLap(details, 3).getCurrentTextColor() != main.getResources().getColor(R.color.purple));
        // Whitfield's Diff in column 3, shown to three decimals.
        assertEquals("0.920", ((TextView) ((TableRow) details.getChildAt(2)).getChildAt(3)).getText().toString());

        // Clearing laps_to_go for all four drivers hides the label again, even in this
        // orientation.
        editRaces(doc -> {
            for (int i = 0; i < 4; i++) {
                results(doc, 103).getJSONObject(i).put("laps_to_go", JSONObject.NULL);
            }
        });
        waitFor("no laps to go", () -> lapsToGo.getVisibility() == View.INVISIBLE);

        // Switching the active race to 102 retitles the screen without restarting it.
        editRaces(doc -> doc.put("active", 102));
        waitFor("the TQ race", () -> view(R.id.lblRaceResultsTitle).getText().toString().equals("TQ - Heat 1"));
    }

    /**
     * Column 2 of a details row, which the header asserted in liveRules names Best Lap.
     */
    private static TextView bestLap(TableLayout details, int row) {
        return (TextView) ((TableRow) details.getChildAt(row)).getChildAt(2);
    }
}
