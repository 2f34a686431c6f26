/*
 * Robolectric tests of playback driven from the track list and the mini bar. They cover play and
 * pause, skipping with wrap-around, seeking by touch, the three playing modes, what happens at the
 * end of a track, the WiFi-only setting and a stream that fails to prepare. Time is moved on with
 * the paused looper clock, so progress and track completion follow AppTest's 65000 ms length
 * exactly. The player's state is read as a plain int from ExtendedMediaPlayer.
 */
package song.hit.music;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import song.hit.music.model.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTest {

    @Test
    public void tappedTrackPlaysAndTheMiniBarControlsIt() {
        // Position 4 is Blue Corner, the last top track, so next wraps to the first.
        play(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_container_view).getVisibility());
        assertEquals("Blue Corner", text(R.id.text_title));
        assertEquals(R.drawable.ic_pause_white_48dp, image(R.id.play_button_image));
        idleFor(1000);
        // After 1000 ms the position is 0:01 and the remaining 65000 - 1000 = 64000 ms show as
        // -1:04.
        assertEquals("0:01", text(R.id.text_position));
        assertEquals("-1:04", text(R.id.text_duration));

        click(R.id.play_button);
        // Pausing gives state 5 and the play icon; pressing again gives back state 4.
        assertEquals(5, player().getState());
        assertEquals(R.drawable.ic_play_arrow_white_48dp, image(R.id.play_button_image));
        click(R.id.play_button);
        assertEquals(4, player().getState());

        // Next and previous step through the list and wrap at its ends.
        assertEquals("Summer Lights", skip(R.id.next_button));
        assertEquals("Paper Hearts", skip(R.id.next_button));
        assertEquals("Summer Lights", skip(R.id.prev_button));
        assertEquals("Blue Corner", skip(R.id.prev_button));

        View band = activity.findViewById(R.id.drag_band_view);
        // A touch at half the progress bar's width seeks to 32500 ms: 0:32 played and 0:32 left.
        band.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                activity.findViewById(R.id.progress_container_view).getWidth() / 2f, 1, 0));
        idleFor(10);
        assertEquals("0:32", text(R.id.text_position));
        assertEquals("-0:32", text(R.id.text_duration));

        // Each press moves to the next mode: repeat one, shuffle, then back to playing the list.
        click(R.id.playing_mode_button);
        assertEquals(R.drawable.ic_repeat_one_white_36dp, image(R.id.playing_mode_image));
        click(R.id.playing_mode_button);
        assertEquals(R.drawable.ic_shuffle_white_36dp, image(R.id.playing_mode_image));
        click(R.id.playing_mode_button);
        assertEquals(R.drawable.ic_playlist_play_white_36dp, image(R.id.playing_mode_image));
        // A full cycle returns to stored mode 0. By the order above, mode 1 repeats one track and
        // mode 2 shuffles.
        assertEquals(0, SettingsManager.getPlayingMode());
    }

    @Test
    public void wifiOnlyStreamsNothingOffWifi() {
        SettingsManager.setWifiOnly(true);
        // The active network is reported as mobile, so with WiFi only set nothing may stream.
        network(ConnectivityManager.TYPE_MOBILE);
        play(0);
        // State stays 0, the mini bar stays hidden and a toast mentions WiFi.
        assertEquals(0, player().getState());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_container_view).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WiFi"));

        // On WiFi the same tap streams and reaches state 4.
        network(ConnectivityManager.TYPE_WIFI);
        play(0);
        assertEquals(4, player().getState());
    }

    @Test
    public void shuffleNextPicksAnotherTrackOfTheList() {
        SettingsManager.setPlayingMode(2);
        play(0);
        for (int i = 0; i < 10; i++) {
            Track before = player().getCurrentTrack();
            skip(R.id.next_button);
            // In shuffle, next never picks the current track again in any of the ten rounds.
            assertNotEquals(before, player().getCurrentTrack());
            assertEquals(4, player().getState());
        }
    }

    @Test
    public void endOfTrackFollowsThePlayingMode() {
        play(0);
        // Idling past the length lets the track complete. Mode 0 then moves on to the next track
        // in the list.
        idleFor(DURATION + 200);
        assertEquals("Paper Hearts", player().getCurrentTrack().title);

        SettingsManager.setPlayingMode(1);
        // Mode 1 replays the same track and keeps it playing.
        idleFor(DURATION + 200);
        assertEquals("Paper Hearts", player().getCurrentTrack().title);
        assertEquals(4, player().getState());

        SettingsManager.setPlayingMode(2);
        // Mode 2 picks a different track at completion.
        idleFor(DURATION + 200);
        assertNotEquals("Paper Hearts", player().getCurrentTrack().title);
        assertEquals(4, player().getState());
    }

    @Test
    public void failedStreamReachesTheErrorState() {
        // With no media info the data source fails to prepare. The player ends in state 8 and
        // shows the play icon.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        play(0);
        assertEquals(8, player().getState());
        assertEquals(R.drawable.ic_play_arrow_white_48dp, image(R.id.play_button_image));
    }

    private String skip(int buttonId) {
        click(buttonId);
        // 200 ms lets the new stream pass its 100 ms preparation before the title is read.
        idleFor(200);
        return text(R.id.text_title);
    }

    private ExtendedMediaPlayer player() {
        return MyApplication.getMediaPlayer();
    }

    private int image(int id) {
        // Gives the resource id the button's shown drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of the given type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
