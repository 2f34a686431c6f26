/*
 * Stores a playlist's tracks in the playlist_tracks table, one row per playlist and track id, with
 * the whole track as Gson JSON. Every query and write is scoped to the playlist id that
 * SettingsManager holds at the moment of the call, so switching playlists changes what all methods
 * see.
 */
package song.hit.music;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import song.hit.music.model.Track;

/**
 * The tracks of the current playlist (SettingsManager.getPlaylistID()), kept whole as JSON.
 */
public class PlaylistTracksDataProvider {

    private final PlaylistsDataProvider mDatabase;
    private final Gson mGson = new Gson();

    public PlaylistTracksDataProvider(PlaylistsDataProvider database) {
        mDatabase = database;
    }

    public void addTrack(Track track) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", SettingsManager.getPlaylistID());
        values.put("track_id", track.id);
        values.put("track", mGson.toJson(track));
        // Adding a track that is already in the playlist replaces its row instead of failing on
        // the composite key.
        mDatabase.getWritableDatabase().insertWithOnConflict("playlist_tracks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeTrack(Track track) {
        // Deletes nothing and raises no error when the track is not in the playlist.
        mDatabase.getWritableDatabase().delete("playlist_tracks", "playlist_id = ? AND track_id = ?", args(track.id));
    }

    public boolean isTrackInPlaylist(long trackId) {
        Cursor cursor = mDatabase.getReadableDatabase().rawQuery(
                "SELECT 1 FROM playlist_tracks WHERE playlist_id = ? AND track_id = ?", args(trackId));
        try {
            // Any matching row means the track is in the playlist.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The current playlist's tracks, oldest first. */
    public List<Track> getTracks() {
        List<Track> tracks = new ArrayList<>();
        Cursor cursor = mDatabase.getReadableDatabase().rawQuery(
                "SELECT track FROM playlist_tracks WHERE playlist_id = ? ORDER BY rowid", args(null));
        try {
            while (cursor.moveToNext()) {
                Track track = mGson.fromJson(cursor.getString(0), Track.class);
                // playlist_id is transient, so Gson neither stores nor restores it; it is filled
                // in here from the current playlist.
                track.playlist_id = SettingsManager.getPlaylistID();
                tracks.add(track);
            }
        } finally {
            cursor.close();
        }
        return tracks;
    }

    private static String[] args(Long trackId) {
        String playlistId = String.valueOf(SettingsManager.getPlaylistID());
        // With playlist 3, args(42) gives {"3", "42"} and args(null) gives {"3"}, matching queries
        // with two or one placeholders.
        return trackId == null ? new String[] { playlistId } : new String[] { playlistId, String.valueOf(trackId) };
    }
}
