package song.hit.music;

import android.net.Uri;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import song.hit.music.model.Track;

/**
 * Loads tracks from the tracks web API: GET {api}/tracks, narrowed by a genre or a search query.
 * Blocks, so it is called off the main thread.
 */
public class TracksDataProvider {

    public static List<Track> getTracks(String genre, String query) throws IOException {
        String url = SettingsManager.getApiUrl() + "/tracks";
        // A genre takes precedence over a query. With neither, the plain /tracks list is fetched.
        if (genre != null) {
            url += "?genres=" + Uri.encode(genre);
        } else if (query != null) {
            url += "?q=" + Uri.encode(query);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            Track[] tracks = new Gson().fromJson(reader, Track[].class);
            // Gson gives null for an empty body, which becomes an empty list. Arrays.asList makes
            // a fixed-size list.
            return tracks == null ? Arrays.<Track>asList() : Arrays.asList(tracks);
        } finally {
            // Disconnects on success and on failure alike.
            connection.disconnect();
        }
    }
}
