/*
 * Wraps MediaPlayer as the app's single streaming player. The ui* methods and the player's own
 * callbacks drive one state number, mState, and every change goes through setState, which tells
 * each registered listener. uiStartPlayback resets the player, sets the track's stream URL and
 * prepares it asynchronously; onPrepared then starts playing. onCompletion picks the following
 * track by the playing mode, from a copy of the list given to setPlaylist. While the state is 4, a
 * main-thread Handler loop reports the position once a second.
 */
package song.hit.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import song.hit.music.model.Track;

/**
 * The app's one player. It streams a track of the list it was handed, steps through that list
 * and tells its listeners each state change (numbered as in MediaPlayer's state diagram: 0 idle,
 * 1 initialized, 2 preparing, 3 prepared, 4 started, 5 paused, 6 stopped, 7 playback completed,
 * 8 error) and, about once a second while playing, the position.
 */
public class ExtendedMediaPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    public interface OnMediaPlayerStateChangedListener {
        void onStateChanged(Track currentTrack, int state);
        void onPositionChanged(Track currentTrack, int position, int duration);
    }

    /**
     * Listeners are notified over a copy of this list, so a listener may add or remove listeners
     * inside its own callback.
     */
    private final List<OnMediaPlayerStateChangedListener> mListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so the position loop always runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private List<Track> mPlaylist = new ArrayList<>();
    /**
     * Looked up in the list with indexOf; Track does not override equals, so a match needs the
     * very same object.
     */
    private Track mCurrentTrack;
    private int mState = 0;

    /**
     * Reports the position and re-posts itself every 1000 ms only while the state is 4; a pause, a
     * new track or an error ends the loop the next time it runs.
     */
    private final Runnable mPositionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState == 4) {
                notifyPosition();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Registers itself for its own callbacks, so the overrides below run for this player.
     */
    public ExtendedMediaPlayer() {
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setOnSeekCompleteListener(this);
    }

    public void addOnMediaPlayerStateChangedListener(OnMediaPlayerStateChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeOnMediaPlayerStateChangedListener(OnMediaPlayerStateChangedListener listener) {
        mListeners.remove(listener);
    }

    /** Tells the listener the current state, and the position when a track is loaded. */
    public void triggerListener(OnMediaPlayerStateChangedListener listener) {
        // Lets a listener that was just added catch up with the current track and state without
        // waiting for the next change.
        listener.onStateChanged(mCurrentTrack, mState);
        if (hasPosition()) {
            listener.onPositionChanged(mCurrentTrack, getCurrentPosition(), getDuration());
        }
    }

    /** The list that the next and previous tracks are taken from. */
    public void setPlaylist(List<Track> playlist) {
        // Copies the list, so later changes to the caller's list, such as a fragment reloading, do
        // not change the player's next and previous tracks.
        mPlaylist = new ArrayList<>(playlist);
    }

    public Track getCurrentTrack() {
        return mCurrentTrack;
    }

    public int getState() {
        return mState;
    }

    /**
     * Under WiFi-only with no connected WiFi network, this only shows a toast and leaves track and
     * state unchanged; otherwise it replaces the current track, even one that is playing.
     */
    public void uiStartPlayback(Track track) {
        Context context = MyApplication.get();
        if (SettingsManager.getWifiOnly()) {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected() || network.getType() != ConnectivityManager.TYPE_WIFI) {
                Toast.makeText(context, "WiFi only is on and there is no WiFi connection", Toast.LENGTH_LONG).show();
                return;
            }
        }
        mCurrentTrack = track;
        // reset returns the player to idle, which setDataSource needs whatever state it was in.
        reset();
        setState(0);
        try {
            setDataSource(track.stream_url);
            setState(1);
            // prepareAsync returns at once; onPrepared later moves the state to 3 and starts
            // playback.
            prepareAsync();
            setState(2);
        } catch (Exception e) {
            setState(8);
        }
    }

    public void uiPausePlayback() {
        if (mState == 4) {
            pause();
            setState(5);
        }
    }

    public void uiResumePlayback() {
        // Starting from 7 (completed) plays the track again from its beginning; in every other
        // state, such as 2 or 8, the call does nothing.
        if (mState == 3 || mState == 5 || mState == 7) {
            startPlaying();
        }
    }

    public void uiNextSong() {
        // Mode 1 repeats a track only on completion; a tap on next in that mode moves to the
        // following entry, as in mode 0.
        if (SettingsManager.getPlayingMode() == 2) {
            playRandomOther();
        } else {
            playStep(1);
        }
    }

    public void uiPreviousSong() {
        playStep(-1);
    }

    /** Seeks to a fraction of the track, 0 its start and 1 its end. */
    public void seekTo(float fraction) {
        if (hasPosition()) {
            // Example: on a 200000 ms track, 0.25 seeks to 50000 ms.
            seekTo((int) (fraction * getDuration()));
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Sends the new position at once instead of waiting up to a second for the next loop.
        notifyPosition();
    }

    public void setVolume(float volume) {
        setVolume(volume, volume);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setState(3);
        startPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(7);
        switch (SettingsManager.getPlayingMode()) {
            case 1:
                // Restarts the same track through uiStartPlayback, so it is streamed and prepared
                // again and the WiFi check applies.
                uiStartPlayback(mCurrentTrack);
                break;
            case 2:
                playRandomOther();
                break;
            default:
                // Mode 0 wraps from the last entry to the first, so the list plays on without end.
                playStep(1);
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(8);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards and no other track is started.
        return true;
    }

    private void startPlaying() {
        start();
        setState(4);
        // Drops a pending loop before starting one, so a resume soon after a pause does not leave
        // two loops reporting.
        mHandler.removeCallbacks(mPositionRunnable);
        mPositionRunnable.run();
    }

    /** Plays the track step places from the current one in the list, wrapping at its ends. */
    private void playStep(int step) {
        if (!mPlaylist.isEmpty()) {
            // A current track not found in the list counts as index 0, so next plays entry 1 and
            // previous plays the last entry.
            int index = Math.max(mPlaylist.indexOf(mCurrentTrack), 0) + step;
            // Java's % keeps the sign of a negative index, so it is applied twice: with 3 tracks,
            // index -1 gives (-1 + 3) % 3 = 2, and index 3 gives 0.
            uiStartPlayback(mPlaylist.get((index % mPlaylist.size() + mPlaylist.size()) % mPlaylist.size()));
        }
    }

    /** Plays a random track of the list other than the current one, if the list has another. */
    private void playRandomOther() {
        int size = mPlaylist.size();
        int current = mPlaylist.indexOf(mCurrentTrack);
        // With no tracks, playStep(0) does nothing; with only the current track, it plays that
        // track again.
        if (size == 0 || (size == 1 && current == 0)) {
            playStep(0);
            return;
        }
        // Draws among all tracks when the current one is not in the list. Otherwise it draws among
        // size - 1 and shifts draws at or past the current index up by one: with 5 tracks and
        // current 2, draws 0 to 3 map to 0, 1, 3 and 4.
        int index = mRandom.nextInt(current < 0 ? size : size - 1);
        if (current >= 0 && index >= current) {
            index++;
        }
        uiStartPlayback(mPlaylist.get(index));
    }

    private boolean hasPosition() {
        // Position and duration are asked for only in the prepared, started, paused and completed
        // states, where a track is loaded.
        return mCurrentTrack != null && (mState == 3 || mState == 4 || mState == 5 || mState == 7);
    }

    private void setState(int state) {
        mState = state;
        for (OnMediaPlayerStateChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onStateChanged(mCurrentTrack, state);
        }
    }

    private void notifyPosition() {
        for (OnMediaPlayerStateChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onPositionChanged(mCurrentTrack, getCurrentPosition(), getDuration());
        }
    }
}
