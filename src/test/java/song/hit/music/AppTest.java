/*
 * Base for the Robolectric screen tests. Before each test it starts a local TracksServer and
 * points SettingsManager at it. It then builds and resumes MainActivity and waits until the status
 * text stops reading "Loading…". After each test it stops the server. Media players report a fixed
 * length, so timings can be checked exactly. The helpers read the list, status, title and menu,
 * and run the paused main looper so that posted work is done before each assert.
 */
package song.hit.music;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import song.hit.music.model.Track;
import song.hit.music.server.TracksServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity, as the host would, against the tracks API stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Track length in ms: 65000 ms is 1:05, so after 1 s of play the remaining time shows as
     * -1:04.
     */
    protected static final int DURATION = 65000;

    protected TracksServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // Every data source reports DURATION as its length and takes 100 ms of looper time to
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 100));
        server = new TracksServer();
        // Must come before the activity is built, so that its first load already goes to the local
        // server.
        SettingsManager.setApiUrl(server.getUrl());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitForTracks();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the background loads finish and the main looper run what they post. */
    protected void waitForTracks() throws InterruptedException {
        // Polls at most 200 times at 20 ms, about 4 s of real time, and stops early once the
        // status changes. A hidden status reads as "" and also ends the wait.
        for (int i = 0; i < 200 && status().equals("Loading…"); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    protected void idleFor(long ms) {
        // Moves the paused looper clock forward, so delayed tasks such as progress updates and
        // track completion fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a listed track and lets its stream start. */
    protected void play(int position) {
        // There is no view, and the item id passed equals the position.
        list().performItemClick(null, position, position);
        // 200 ms covers the 100 ms preparation delay set in startApp.
        idleFor(200);
    }

    protected ListView list() {
        return (ListView) activity.findViewById(R.id.list);
    }

    protected String status() {
        View status = activity.findViewById(R.id.status_text);
        // A missing or hidden status gives "" so callers can compare plain strings.
        return status != null && status.getVisibility() == View.VISIBLE ? ((TextView) status).getText().toString() : "";
    }

    protected String listed() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list().getCount(); i++) {
            titles.append(titles.length() > 0 ? ", " : "").append(((Track) list().getItemAtPosition(i)).title);
        }
        return titles.toString();
    }

    protected String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    protected MenuItem menuItem(int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        // Fails the test if the view has no click listener. Idling afterwards runs whatever the
        // click posted.
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
