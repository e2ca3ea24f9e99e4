/*
 * Opens the results screen of MainActivity, and EventResultActivity directly, and checks what they
 * show from the race data. The first test follows the path from the event spinner through the
 * grouped race list into one race. The second keeps one race open while its data changes.
 * resultRules checks the model classes and a bare start without waiting on the network. cell() and
 * groupText() read views back as text.
 */
package co.nz.lantazo.wxcspeedway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J6 results by event, group and race, J7 a race's result table, and the rules of results.
 */
public class ResultsTest extends AppTestCase {

    @Test
    public void resultsListEventsGroupsAndRaces() throws Exception {
        // Menu position 2 is the results screen; the spinner gets its adapter only once the events
        // are in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.displayView(2);
        waitFor("the events", () -> main.findViewById(R.id.spinner) != null
                && ((Spinner) main.findViewById(R.id.spinner)).getAdapter() != null);
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner);
        ExpandableListView races = (ExpandableListView) main.findViewById(R.id.myListView);
        assertEquals("Season Opener", spinner.getAdapter().getItem(0).toString());
        assertEquals("Easter Classic", spinner.getAdapter().getItem(1).toString());

        // The spinner moves by itself to the last event, index 1, and its groups load after that,
        // so both are waited on together.
        waitFor("the last event's groups", () -> spinner.getSelectedItemPosition() == 1
                && groupText(races, 0).equals("Super Stock"));
        assertEquals("Formula 2 Midgets", groupText(races, 1));
        ExpandableListAdapter adapter = races.getExpandableListAdapter();
        // Each race row shows its name and start time on two lines.
        assertEquals("Heat 1\n2015-04-04T19:30:00\n", text(adapter.getChildView(0, 0, true, null, races)));

        // Flat position 1 is the first race row under the expanded first group; position 0 is that
        // group's header.
        races.performItemClick(null, 1, 0);
        // The tapped race reaches EventResultActivity only through the title and race_id extras.
        Intent raceIntent = open(main, EventResultActivity.class).get().getIntent();
        assertEquals("Heat 1", raceIntent.getStringExtra("title"));
        assertEquals(201, raceIntent.getIntExtra("race_id", 0));
    }

    private static String groupText(ExpandableListView list, int group) {
        return text(list.getExpandableListAdapter().getGroupView(group, true, null, list)).trim();
    }

    @Test
    public void raceResultShowsTheTableAndKeepsPolling() throws Exception {
        // eventResults is an empty list, so the rows waited for below must come from fetching race
        // 101 by its race_id.
        Intent intent = new Intent().putExtra("title", "Heat 1").putExtra("race_id", 101)
                .putExtra("eventResults", new ArrayList<EventSessionResult>());
        ActivityController<EventResultActivity> controller = Robolectric.buildActivity(EventResultActivity.class, intent).setup();
        EventResultActivity result = controller.get();
        // 4 children: the header row and three drivers.
        waitFor("the result", () -> result.tl.getChildCount() == 4);
        assertEquals("Event Result for Heat 1", result.getTitle().toString());
        assertEquals("1\n501 Jake Carter\n", text(result.tl.getChildAt(1)));
        assertEquals("3\n503 Liam Norris\n", text(result.tl.getChildAt(3)));
        assertEquals("Total Time\n", text(result.tlDetail.getChildAt(0)));
        // The stub server's clock() turns a total of 155.12 s into 155120 ms: 0 h, 155120 / 60000
        // = 2 min, 155 % 60 = 35 s and 120 ms, hence 00:02:35.120.
        assertEquals("00:02:35.120\n", text(result.tlDetail.getChildAt(1)));

        // Rotated, the detail table adds Last Lap, Lap, Best Lap and Diff; the leader's Diff cell
        // is empty.
        rotate(controller, true);
        assertEquals("Last Lap\nLap\nBest Lap\nDiff\nTotal Time\n", text(result.tlDetail.getChildAt(0)));
        assertEquals("15.48\n10\n15.212\n\n00:02:35.120\n", text(result.tlDetail.getChildAt(1)));
        assertEquals(result.getResources().getColor(R.color.purple), cell(result.tlDetail, 1, 2).getCurrentTextColor());
        assertTrue(cell(result.tlDetail, 2, 2).getCurrentTextColor() != result.getResources().getColor(R.color.purple));
        // Row 2's Diff, shown to three decimals.
        assertEquals("1.750", cell(result.tlDetail, 2, 3).getText().toString());

        // Drops the third driver to lap 9, one behind the leader's lap 10, so his Diff becomes a
        // lap count instead of a time.
        editRaces(doc -> results(doc, 101).getJSONObject(2).getJSONObject("last_lap").put("lap", 9));
        // btnTest refreshes at once; its text is a number, read below as a refresh count.
        result.btnTest.performClick();
        waitFor("the refresh", () -> cell(result.tlDetail, 3, 3).getText().toString().equals("-1 lap"));
        // Kept to compare against after the next automatic poll.
        String refreshes = result.btnTest.getText().toString();

        // Back on lap 10 the Diff returns to a time, and no click is made, so only the activity's
        // own polling can bring it.
        editRaces(doc -> results(doc, 101).getJSONObject(2).getJSONObject("last_lap").put("lap", 10));
        waitFor("the next poll", () -> cell(result.tlDetail, 3, 3).getText().toString().equals("3.290"));
        // The number on btnTest rose without a click, so it counts polls too.
        assertTrue(Integer.parseInt(result.btnTest.getText().toString()) > Integer.parseInt(refreshes));
    }

    private static TextView cell(TableLayout table, int row, int column) {
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    @Test
    public void resultRules() {
        // A position given as the text "null" shows as "-", and a total time without milliseconds
        // gains .000.
        EventSessionResult unplaced = new EventSessionResult(1, 0, null, "null", "00:01:02", "501", "A", "7", 0);
        assertEquals("-", unplaced.getPosition());
        assertEquals("00:01:02.000", unplaced.getTotalTime());
        EventSessionResult slower = new EventSessionResult(2, 0, null, "1", "00:01:02.500", "502", "B", "8", 0);
        assertEquals("00:01:02.500", slower.getTotalTime());
        EventSessionResult second = new EventSessionResult(3, 0, null, "2", "00:00:59.000", "503", "C", "9", 0);
        second.setCurrentPosition(2);
        slower.setCurrentPosition(1);
        unplaced.setCurrentPosition(1);
        ArrayList<EventSessionResult> results = new ArrayList<EventSessionResult>(Arrays.asList(second, slower, unplaced));
        // Sort trace: second has current position 2, while slower and unplaced both have 1.
        // Collections.sort is stable, so sorting by current position alone would keep slower ahead
        // of unplaced. unplaced comes first here, so ties are settled by something more.
        Collections.sort(results);
        assertEquals(Arrays.asList(unplaced, slower, second), results);

        EventGroup group = new EventGroup(11, 1, "F2");
        group.getEventSessions().add(new EventSession(2, 11, "2015-03-14T20:30:00", "Feature", ""));
        group.getEventSessions().add(new EventSession(1, 11, "2015-03-14T19:30:00", "Heat 1", ""));
        // Feature is added first and has the later time and the higher id; Heat 1 still comes back
        // first.
        assertEquals("Heat 1", group.getEventSessions().get(0).getName());

        // Started with no intent extras, the activity shows an empty table instead of failing.
        EventResultActivity bare = Robolectric.buildActivity(EventResultActivity.class).setup().get();
        assertEquals(0, bare.tl.getChildCount());
    }
}
