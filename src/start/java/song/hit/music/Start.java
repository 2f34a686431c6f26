/*
 * Runs the app once under Robolectric as a JUnit test. It starts the local TracksServer, points
 * the API setting at it and builds MainActivity through its lifecycle. Once the track list fills,
 * it prints the title and the tracks and saves a drawing of the window as a PNG.
 */
package song.hit.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import song.hit.music.model.Track;
import song.hit.music.server.TracksServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app in Robolectric, which hosts MainActivity as a device would, against the tracks
 * API stand-in on 127.0.0.1; prints the title and the listed tracks and writes target/start.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TracksServer server = new TracksServer();
        // Set before the activity is built, so its first load already asks the local server.
        SettingsManager.setApiUrl(server.getUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Up to 100 rounds: a real sleep lets the loading thread finish, then the paused main
        // looper is advanced 50 ms so the posted result runs; the loop stops as soon as the list
        // has a row.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            Track track = (Track) list.getItemAtPosition(i);
            // Assumes every served track has a user.
            System.out.println("  " + track.title + " - " + track.user.username + " (" + Utils.durationToString(track.duration) + ")");
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out window, and native graphics mode lets the draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }
}
