/*
 * Reads and writes each setting as its own key in the private "settings" preferences file, with a
 * default for any key never written. Getters read the stored value on every call. Setters save
 * with apply, which updates the in-memory values at once and writes to disk in the background.
 * Everything goes through MyApplication.get(), so no method works before the application's
 * onCreate has set the instance.
 */
package song.hit.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's settings, kept in SharedPreferences so that they outlive a restart.
 */
public class SettingsManager {

    private static SharedPreferences prefs() {
        return MyApplication.get().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** 0 plays the list on, 1 repeats one track, 2 shuffles. */
    public static int getPlayingMode() {
        return prefs().getInt("playing_mode", 0);
    }

    public static void setPlayingMode(int playingMode) {
        prefs().edit().putInt("playing_mode", playingMode).apply();
    }

    public static boolean getEqualizer() {
        return prefs().getBoolean("equalizer", false);
    }

    public static void setEqualizer(boolean enabled) {
        prefs().edit().putBoolean("equalizer", enabled).apply();
    }

    public static boolean getWifiOnly() {
        return prefs().getBoolean("wifi_only", false);
    }

    public static void setWifiOnly(boolean wifiOnly) {
        prefs().edit().putBoolean("wifi_only", wifiOnly).apply();
    }

    /** -1 means a custom preset, whose levels are the preset values. */
    public static int getPresetID() {
        return prefs().getInt("preset_id", -1);
    }

    public static void setPresetID(int presetID) {
        prefs().edit().putInt("preset_id", presetID).apply();
    }

    public static int[] getPresetValues() {
        String stored = prefs().getString("preset_values", "");
        // An empty or absent value gives an empty array, which MyApplication's band loop treats as
        // no levels to apply.
        String[] parts = TextUtils.isEmpty(stored) ? new String[0] : stored.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each part must be a plain integer; anything else throws NumberFormatException from
            // here.
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    public static void setPresetValues(int[] values) {
        StringBuilder stored = new StringBuilder();
        for (int value : values) {
            // Joins with commas and no spaces, the form getPresetValues splits: {300, -150, 0} is
            // stored as "300,-150,0".
            stored.append(stored.length() > 0 ? "," : "").append(value);
        }
        prefs().edit().putString("preset_values", stored.toString()).apply();
    }

    /** The player's volume, 0-100. */
    public static Integer getVolume() {
        // Boxed from getInt, so it is never null; it is 100 when never set.
        return prefs().getInt("volume", 100);
    }

    public static void setVolume(int volume) {
        prefs().edit().putInt("volume", volume).apply();
    }

    /** The current playlist; the first playlist, made with the database, has id 1. */
    public static Long getPlaylistID() {
        // Boxed from getLong, so it is never null.
        return prefs().getLong("playlist_id", 1L);
    }

    public static void setPlaylistID(long playlistID) {
        prefs().edit().putLong("playlist_id", playlistID).apply();
    }

    /** The tracks web API's address, without a trailing slash. */
    public static String getApiUrl() {
        // TracksDataProvider appends "/tracks" to this value.
        return prefs().getString("api_url", "https://api.soundcloud.com");
    }

    public static void setApiUrl(String apiUrl) {
        prefs().edit().putString("api_url", apiUrl).apply();
    }
}
