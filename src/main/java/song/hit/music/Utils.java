/*
 * Small formatting helpers: track durations as text, and dp to pixels.
 */
package song.hit.music;

import android.content.res.Resources;

public class Utils {

    /** Milliseconds as m:ss, e.g. 65000 gives "1:05". */
    public static String durationToString(int ms) {
        // Truncates, so 65999 ms is 65 s, "1:05".
        int seconds = ms / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
