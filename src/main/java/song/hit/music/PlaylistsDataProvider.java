/*
 * Opens playlists.db at version 1. On first creation it makes the playlists table, the
 * playlist_tracks table keyed by playlist and track id, and one first playlist. Reads and writes
 * go through the helper's getReadableDatabase and getWritableDatabase.
 */
package song.hit.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The playlists, on the app's one database, which also holds the playlists' tracks
 * (PlaylistTracksDataProvider).
 */
public class PlaylistsDataProvider extends SQLiteOpenHelper {

    public PlaylistsDataProvider(Context context) {
        super(context, "playlists.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        // The composite primary key lets a track sit in many playlists but only once in each.
        db.execSQL("CREATE TABLE playlist_tracks (playlist_id INTEGER NOT NULL, track_id INTEGER NOT NULL, track TEXT NOT NULL, PRIMARY KEY (playlist_id, track_id))");
        // The first playlist gets id 1, the current playlist id that SettingsManager starts with.
        createPlaylist(db, "My playlist");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long createPlaylist(String name) {
        return createPlaylist(getWritableDatabase(), name);
    }

    /**
     * Takes the database as a parameter because onCreate must use the one it is handed; calling
     * getWritableDatabase there would reopen the helper recursively and fail.
     */
    private long createPlaylist(SQLiteDatabase db, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Returns the new row's _id, or -1 if the insert fails.
        return db.insert("playlists", null, values);
    }

    public String getCurrentPlaylistName() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM playlists WHERE _id = ?",
                new String[] { String.valueOf(SettingsManager.getPlaylistID()) });
        try {
            // Gives null when the current playlist id has no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
