/*
 * Builds the app-wide objects once in onCreate and hands them out through static getters that read
 * the instance stored there, so every getter needs onCreate to have run first. It also applies the
 * stored equalizer and volume settings to the player's audio session, and it offers a way to post
 * work to the main thread.
 */
package song.hit.music;

import android.app.Application;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;

/**
 * Holds the app's single player, its equalizer, the playlist database and the image loader.
 */
public class MyApplication extends Application {

    private static MyApplication sInstance;

    private ExtendedMediaPlayer mMediaPlayer;
    private Equalizer mEqualizer;
    private PlaylistsDataProvider mPlaylistsDataProvider;
    private PlaylistTracksDataProvider mPlaylistTracksDataProvider;
    private Picasso mPicasso;
    private Handler mUIHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because SettingsManager reaches its preferences through get() and the setup
        // below reads them.
        sInstance = this;
        mUIHandler = new Handler(Looper.getMainLooper());
        mMediaPlayer = new ExtendedMediaPlayer();
        mPlaylistsDataProvider = new PlaylistsDataProvider(this);
        // Track rows live in the same database, so this provider opens it through the playlists
        // helper.
        mPlaylistTracksDataProvider = new PlaylistTracksDataProvider(mPlaylistsDataProvider);
        mPicasso = new Picasso.Builder(this).build();

        // The stored equalizer and volume settings apply from the start, not only once the
        // equalizer screen is opened.
        mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
        mEqualizer.setEnabled(SettingsManager.getEqualizer());
        int presetID = SettingsManager.getPresetID();
        if (presetID > -1) {
            // A stored preset id of 0 or more selects one of the equalizer's built-in presets.
            mEqualizer.usePreset((short) presetID);
        } else {
            int[] presetValues = SettingsManager.getPresetValues();
            // Applies only as many levels as both the stored list and the bands allow: 5 stored
            // values on 3 bands set bands 0 to 2 only.
            for (short i = 0; i < presetValues.length && i < mEqualizer.getNumberOfBands(); i++) {
                mEqualizer.setBandLevel(i, (short) presetValues[i]);
            }
        }
        // With the equalizer on, the stored 0-100 volume is scaled, so 80 gives 0.8; with it off,
        // the player plays at full volume.
        mMediaPlayer.setVolume(SettingsManager.getEqualizer() ? SettingsManager.getVolume() / 100f : 1f);
    }

    public static MyApplication get() {
        return sInstance;
    }

    public static ExtendedMediaPlayer getMediaPlayer() {
        return sInstance.mMediaPlayer;
    }

    public static Equalizer getEqualizer() {
        return sInstance.mEqualizer;
    }

    public static PlaylistsDataProvider getPlaylistsDataProvider() {
        return sInstance.mPlaylistsDataProvider;
    }

    public static PlaylistTracksDataProvider getPlaylistTracksDataProvider() {
        return sInstance.mPlaylistTracksDataProvider;
    }

    public static Picasso getPicasso() {
        return sInstance.mPicasso;
    }

    public static void executeOnUIThread(Runnable runnable) {
        // Runs the task later on the main looper and never inline, even when called from the main
        // thread.
        sInstance.mUIHandler.post(runnable);
    }
}
