/*
 * Robolectric tests of the equalizer screen that the mini bar's settings button toggles, with a
 * track already playing. They check that the RECORD_AUDIO prompt's answer only decides whether the
 * visualizer shows. They also check that the bars, checkboxes and preset choice are stored and
 * come back on reopening and on restarting the application. Further tests cover the
 * add-to-playlist button, creating playlists and the share menu items. Reopening means pressing
 * the settings button twice (close, then open), which pauses the screen so its state is saved.
 */
package song.hit.music;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import song.hit.music.fragments.EqualizerFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Swaps in DeviceShadows so the equalizer reports five bands and two presets, and the visualizer
 * has capture limits.
 */
@Config(shadows = { DeviceShadows.FullEqualizer.class, DeviceShadows.FullVisualizer.class })
public class EqualizerTest extends AppTest {

    @Before
    public void playATrack() {
        // Every test starts with the first top track, Summer Lights by Mia Stone, playing.
        play(0);
    }

    @Test
    public void settingsButtonOpensTheScreenWhateverTheAnswerAndClosesIt() throws Exception {
        // The first press asks for RECORD_AUDIO with request code 100 before the screen opens.
        click(R.id.player_settings_button);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denied answer still opens the screen, but with the visualizer hidden.
        activity.onRequestPermissionsResult(100, new String[] { Manifest.permission.RECORD_AUDIO },
                new int[] { PackageManager.PERMISSION_DENIED });
        shadowOf(getMainLooper()).idle();
        assertEquals("Summer Lights", screenText(R.id.text_title));
        assertEquals("Mia Stone", screenText(R.id.text_artist));
        assertEquals(View.GONE, screen(R.id.visualizer_view).getVisibility());
        ViewGroup bars = (ViewGroup) screen(R.id.bars_layout);
        // Five band bars plus a last bar for the volume.
        assertEquals(6, bars.getChildCount());
        // Band 0 is 60000 mHz and shows as "60"; band 4 is 14000000 mHz and shows as "14k".
        assertEquals("60", ((TextView) bars.getChildAt(0).findViewById(R.id.value_text)).getText());
        assertEquals("14k", ((TextView) bars.getChildAt(4).findViewById(R.id.value_text)).getText());
        assertEquals("VOL", ((TextView) bars.getChildAt(5).findViewById(R.id.value_text)).getText());
        assertTrue(menuItem(R.id.share_twitter).isVisible());
        assertFalse(menuItem(R.id.search).isVisible());
        // Checks the link spans over the first nine characters of the text. The first one must
        // point at the store.
        URLSpan[] links = ((Spanned) screenText(R.id.more_apps_text)).getSpans(0, 9, URLSpan.class);
        assertTrue(links[0].getURL().startsWith("https://play.google.com/store/"));
        // Artwork loads off the main thread. This polls at most 100 rounds of 20 ms sleep plus 50
        // ms of looper time until the image is visible.
        for (int i = 0; i < 100 && screen(R.id.artwork_image).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idleFor(50);
        }
        assertEquals(View.GONE, screen(R.id.artwork_placeholder_image).getVisibility());

        // A second press closes the screen and the title returns to the top screen's.
        click(R.id.player_settings_button);
        assertEquals("SongHit", title());

        // With the permission granted, the next open shows the visualizer without any prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.player_settings_button);
        assertEquals(View.VISIBLE, screen(R.id.visualizer_view).getVisibility());

        EqualizerFragment shown = (EqualizerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and attaching rebuilds the fragment's view, which must be filled in again with
        // the current track.
        activity.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        assertEquals("Summer Lights", screenText(R.id.text_title));
    }

    @Test
    public void checkboxesStoreTheirSettingsAndApplyTheVolume() {
        openEqualizer();
        // Bar 5 is the volume: progress 40 gives a left volume of 0.4 on the player, as asserted
        // below.
        bar(5).setProgress(40);
        ((CheckBox) screen(R.id.equalizer_enabled_checkbox)).setChecked(true);
        assertTrue(SettingsManager.getEqualizer());
        assertTrue(MyApplication.getEqualizer().getEnabled());
        assertEquals(0.4f, shadowOf(MyApplication.getMediaPlayer()).getLeftVolume(), 0.001f);
        ((CheckBox) screen(R.id.wifi_only_checkbox)).setChecked(true);
        assertTrue(SettingsManager.getWifiOnly());

        // Closing saves the settings; the reopened screen reads them back.
        reopenEqualizer();
        assertTrue(((CheckBox) screen(R.id.equalizer_enabled_checkbox)).isChecked());
        assertTrue(((CheckBox) screen(R.id.wifi_only_checkbox)).isChecked());
        assertEquals(40, bar(5).getProgress());
    }

    @Test
    public void chosenPresetIsRestoredOnReopenAndRestart() {
        openEqualizer();
        ((Button) screen(R.id.preset_button)).performClick();
        // Item 1 is Rock. A bar's progress is level + 1500, so band 0's 500 mB gives 2000.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2000, bar(0).getProgress());

        reopenEqualizer();
        assertEquals("Rock", ((Button) screen(R.id.preset_button)).getText());
        // Band 2's -100 mB gives -100 + 1500 = 1400.
        assertEquals(1400, bar(2).getProgress());

        // Running onCreate again makes a new equalizer, which must have the stored preset applied.
        MyApplication.get().onCreate();
        assertEquals(1, MyApplication.getEqualizer().getCurrentPreset());
    }

    @Test
    public void bandMoveMakesACustomPresetWhoseLevelsAreSavedOnPause() {
        openEqualizer();
        ((Button) screen(R.id.preset_button)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Progress 100 means a level of 100 - 1500 = -1400 mB, and moving any band drops the
        // preset.
        bar(0).setProgress(100);
        assertEquals("Custom preset", ((Button) screen(R.id.preset_button)).getText());
        // Preset id -1 stands for the custom levels.
        assertEquals(-1, SettingsManager.getPresetID());

        // The close in reopenEqualizer pauses the screen, which saves the custom levels read
        // below.
        reopenEqualizer();
        assertEquals(-1400, SettingsManager.getPresetValues()[0]);
        assertEquals("Custom preset", ((Button) screen(R.id.preset_button)).getText());
        assertEquals(100, bar(0).getProgress());

        // On restart, the saved custom level reaches band 0 of the new equalizer.
        MyApplication.get().onCreate();
        assertEquals(-1400, MyApplication.getEqualizer().getBandLevel((short) 0));
    }

    @Test
    public void addButtonTogglesTheTrackInTheCurrentPlaylistThatTabTwoLists() throws Exception {
        openEqualizer();
        // Adds the playing track, id 101 here, to the current playlist. A check icon and a note
        // confirm it.
        screen(R.id.add_button).performClick();
        assertEquals(View.VISIBLE, screen(R.id.added_to_playlist_text).getVisibility());
        assertEquals(R.drawable.ic_check_white_24dp, addIcon());
        assertTrue(MyApplication.getPlaylistTracksDataProvider().isTrackInPlaylist(101));
        // The second press removes the track; the third adds it back, so tab 2 has it to list.
        click(R.id.add_button);
        assertEquals(R.drawable.ic_add_white_24dp, addIcon());
        assertFalse(MyApplication.getPlaylistTracksDataProvider().isTrackInPlaylist(101));
        click(R.id.add_button);

        click(R.id.player_settings_button);
        click(R.id.tab_2);
        waitForTracks();
        assertEquals("Summer Lights", listed());
        // Next moves playback off the track, so playing the playlist's only entry must bring
        // Summer Lights back.
        click(R.id.next_button);
        play(0);
        assertEquals("Summer Lights", MyApplication.getMediaPlayer().getCurrentTrack().title);
    }

    @Test
    public void newPlaylistNeedsANameAndBecomesCurrent() throws Exception {
        click(R.id.tab_2);
        // A blank name is rejected: the title and the current playlist id 1 stay as they were.
        newPlaylist("  ");
        assertEquals("My playlist", title());
        assertEquals(1L, (long) SettingsManager.getPlaylistID());

        // A named playlist is created, becomes current and starts empty.
        newPlaylist("Road trip");
        assertEquals("Road trip", title());
        waitForTracks();
        assertEquals("No tracks found", status());
    }

    @Test
    public void shareItemsSendTheFilledMessages() {
        // In a regex replacement, $1 and \ would be read as a group reference and an escape. The
        // expected message shows they come through as typed.
        MyApplication.getMediaPlayer().getCurrentTrack().title = "Summer $1 \\ Lights";
        openEqualizer();
        shadowOf(activity).clickMenuItem(R.id.share_twitter);
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // The tweet is a VIEW intent whose text query parameter holds the whole filled message.
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("Listening to Summer $1 \\ Lights by Mia Stone on SongHit https://play.google.com/store/apps/details?id=song.hit.music",
                tweet.getData().getQueryParameter("text"));

        // Goes through the ShareDialog stub, which opens the web share page with the store link as
        // its u parameter.
        shadowOf(activity).clickMenuItem(R.id.share_facebook);
        Uri share = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("www.facebook.com", share.getHost());
        assertEquals("https://play.google.com/store/apps/details?id=song.hit.music", share.getQueryParameter("u"));
    }

    private void openEqualizer() {
        // Granting first means the settings button opens the screen without a permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.player_settings_button);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EqualizerFragment);
    }

    private void reopenEqualizer() {
        click(R.id.player_settings_button);
        click(R.id.player_settings_button);
    }

    private void newPlaylist(String name) {
        shadowOf(activity).clickMenuItem(R.id.playlist_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private View screen(int id) {
        // Looks only inside the container, because ids such as text_title also exist in the mini
        // bar.
        return activity.findViewById(R.id.container).findViewById(id);
    }

    private CharSequence screenText(int id) {
        return ((TextView) screen(id)).getText();
    }

    private SeekBar bar(int index) {
        // Each bar child holds its seek bar under the id mySeekBar.
        return (SeekBar) ((ViewGroup) screen(R.id.bars_layout)).getChildAt(index).findViewById(R.id.mySeekBar);
    }

    private int addIcon() {
        // Gives the resource id the shown drawable was created from.
        return shadowOf(((android.widget.ImageView) screen(R.id.add_drawable)).getDrawable()).getCreatedFromResId();
    }
}
