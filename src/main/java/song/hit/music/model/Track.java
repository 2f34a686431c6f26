package song.hit.music.model;

/**
 * A track as the tracks API's JSON names its fields.
 */
public class Track {

    public static class User {
        public String username;
    }

    /**
     * Stored as track_id, the playlist key.
     */
    public long id;
    public String title;
    /** In milliseconds. */
    public int duration;
    public String stream_url;
    public String artwork_url;
    public User user;

    /** The current playlist's id while the track is in it, else null. */
    public transient Long playlist_id;

    /** The API's 400x400 size of the artwork. */
    public String getArtworkURL400() {
        // A URL without "-large." comes back unchanged. Every occurrence is replaced.
        return artwork_url == null ? null : artwork_url.replace("-large.", "-crop.");
    }
}
