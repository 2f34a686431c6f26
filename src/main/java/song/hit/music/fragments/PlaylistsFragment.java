/*
 * Reuses TracksFragment's list, loading and tap-to-play, but reads the current playlist's tracks
 * from the database instead of the web API. While its view exists it is the single static shown
 * instance, so other code can ask it to reload. It also receives the activity's options items.
 */
package song.hit.music.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import song.hit.music.MainActivity;
import song.hit.music.MyApplication;
import song.hit.music.R;
import song.hit.music.SettingsManager;
import song.hit.music.model.Track;

/**
 * Tab 2: the current playlist's tracks. Its playlist_add item makes a new playlist, which becomes
 * the current one.
 */
public class PlaylistsFragment extends TracksFragment implements MainActivity.OnOptionsItemSelectedFragmentListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while a view of
     * this screen exists.
     */
    private static PlaylistsFragment sShownInstance;

    /** Reloads the shown playlist, after a track was added to or removed from it. */
    public static void notifyDataChanged() {
        if (sShownInstance != null) {
            sShownInstance.loadData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sShownInstance = this;
        // Registers for the activity's menu items; onDestroyView clears the registration, so a
        // screen that is gone gets no items.
        mMainActivity.setOnOptionsItemSelectedListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sShownInstance = null;
        mMainActivity.setOnOptionsItemSelectedListener(null);
    }

    @Override
    protected List<Track> loadTracks(String genre, String query) {
        // Genre and query are ignored; this runs on loadData's background thread, so the database
        // read stays off the main thread.
        return MyApplication.getPlaylistTracksDataProvider().getTracks();
    }

    @Override
    public void onOptionsItemSelectedFragment(MenuItem item) {
        // Any other item is left alone and does nothing here.
        if (item.getItemId() != R.id.playlist_add) {
            return;
        }
        final EditText nameText = new EditText(mMainActivity);
        new AlertDialog.Builder(mMainActivity)
                .setTitle("New playlist")
                .setView(nameText)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameText.getText().toString().trim();
                        // A blank or whitespace-only name creates nothing.
                        if (!name.isEmpty()) {
                            // The new playlist becomes current at once, then the title and the now
                            // empty list are refreshed for it.
                            SettingsManager.setPlaylistID(MyApplication.getPlaylistsDataProvider().createPlaylist(name));
                            mMainActivity.handleTitleChanges();
                            loadData();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
