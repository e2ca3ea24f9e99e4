/*
 * Base for the app's Robolectric tests. Before each test it starts StubServer on a data directory
 * and sets the signed-in credentials. After each test it drains the AsyncTask pool and puts back
 * any races file it changed. The helpers run the looper while polling, open started activities,
 * rotate the device, edit races and read shown text.
 */
package co.nz.lantazo.wxcspeedway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stand-in server, on a copy of stubs/data that a test
 * may change.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static File dataDir() throws Exception {
        // The copy is made once per JVM and its path is kept in a system property. All test
        // classes in the run share it, so changes made there last unless restored.
        String dir = System.getProperty("stub.data");
        if (dir == null) {
            Path copy = Files.createTempDirectory("stub-data");
            // Copies top-level files and the entries one level down; a directory two levels deep
            // is created empty.
            for (File f : new File("stubs/data").listFiles()) {
                if (f.isFile()) {
                    Files.copy(f.toPath(), copy.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    Files.createDirectories(copy.resolve(f.getName()));
                    for (File g : f.listFiles()) {
                        // No REPLACE_EXISTING is needed here because the temporary directory is
                        // new and nothing exists in it yet.
                        Files.copy(g.toPath(), copy.resolve(f.getName()).resolve(g.getName()));
                    }
                }
            }
            dir = copy.toString();
            System.setProperty("stub.data", dir);
        }
        return new File(dir);
    }

    @Before
    public void startHost() throws Exception {
        // Frames only when the clock moves, so the app's endless animations don't spin the looper.
        ShadowChoreographer.setPaused(true);
        // Started for each test on the shared data directory; driver1 and secret1 are credentials
        // that it accepts.
        StubServer.start(dataDir());
        MainActivity.username = "driver1";
        // Reset for each test, since earlier tests may leave other values in these static fields.
        MainActivity.password = "secret1";
    }

    /** Lets the requests still under way answer within this test, not in the next one. */
    @After
    public void finishRequests() throws Exception {
        // The cast holds because the default pool is a ThreadPoolExecutor. The wait needs both no
        // running task and an empty queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // One more idle lets the finished tasks' results reach the main looper before the next
        // test starts.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @After
    public void restoreRaces() throws Exception {
        // races is null unless editRaces ran in this test, so untouched tests write nothing.
        if (races != null) {
            Files.write(new File(dataDir(), "races.json").toPath(), races);
            races = null;
        }
    }

    /**
     * Bytes of races.json as they were before the first edit in this test.
     */
    private byte[] races;

    /** Changes the stand-in's races file, as a run moves a race on; the test's end restores it. */
    protected void editRaces(Edit edit) throws Exception {
        Path file = new File(dataDir(), "races.json").toPath();
        // Saved only at the first edit, so several edits in one test are all undone together.
        if (races == null) {
            races = Files.readAllBytes(file);
        }
        // The document is parsed from disk each time, so successive edits build on one another.
        JSONObject doc = new JSONObject(new String(Files.readAllBytes(file), "UTF-8"));
        edit.apply(doc);
        Files.write(file, doc.toString().getBytes("UTF-8"));
    }

    protected interface Edit {
        void apply(JSONObject doc) throws Exception;
    }

    /** The results of one race in the races file. */
    protected static JSONArray results(JSONObject doc, int raceId) throws Exception {
        // Finds the race with the given id in the races array; for example, results(doc, 3)
        // returns the results array of the race whose id is 3.
        JSONArray all = doc.getJSONArray("races");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == raceId) {
                return all.getJSONObject(i).getJSONArray("results");
            }
        }
        throw new AssertionError("no race " + raceId);
    }

    /**
     * Must name the same file as R.string.PREFS_NAME, since tests read what the app stored there.
     */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WXCSpeedwayPrefs", Context.MODE_PRIVATE);
    }

    /** Turns the device; a screen that handles orientation itself gets onConfigurationChanged. */
    protected static void rotate(ActivityController<?> controller, boolean landscape) {
        // The qualifier changes only the orientation, and configurationChange then delivers the
        // new configuration to the activity.
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    /** The activity the screen started last, opened as the system would. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Each call takes the next intent from the started queue, so two calls check two starts in
        // order.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Built with the intent itself so that its extras reach the new activity.
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Lets the main looper and its clock run until the condition holds, while replies come in. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Uses the wall clock, 20 seconds, because replies come from real threads and not from the
        // shadow clock.
        long end = System.currentTimeMillis() + 20000;
        // Idles once first, so a condition that is already true after pending main-looper work
        // passes without a sleep.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // Each round sleeps 20 ms to give other threads time, then runs posted work and moves
            // the paused clock 50 ms.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The text of every TextView under the view, one per line. */
    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        // A Button is a TextView, so its label counts; a layout with a heading and two buttons
        // gives three lines.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // Recurses depth first, so a parent's text comes before its children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
