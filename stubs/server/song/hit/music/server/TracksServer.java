// Stand-in for the tracks web API, a server that can't be had here: a small HTTP server on
// 127.0.0.1 that answers GET /tracks from stubs/server/data/tracks.json, narrowed by ?genres=KEY
// or ?q=TEXT (in the title or the username, any case), and serves the artwork files under /artwork/.
// "$API" in the data file stands for this server's own address.
package song.hit.music.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

public class TracksServer {
    private static final Path DATA = Paths.get("stubs/server/data");
    private final HttpServer mServer;

    public TracksServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/tracks", this::tracks);
        mServer.createContext("/artwork/", this::artwork);
        mServer.start();
    }

    /** The address to give the app as its tracks API. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void tracks(HttpExchange exchange) throws IOException {
        String json = new String(Files.readAllBytes(DATA.resolve("tracks.json")), StandardCharsets.UTF_8).replace("$API", getUrl());
        String genre = param(exchange, "genres");
        String query = param(exchange, "q");
        JsonArray result = new JsonArray();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject track = element.getAsJsonObject();
            String text = (track.get("title").getAsString() + "\n" + track.getAsJsonObject("user").get("username").getAsString()).toLowerCase(Locale.ROOT);
            if ((genre == null || genre.equalsIgnoreCase(track.get("genre").getAsString()))
                    && (query == null || text.contains(query.toLowerCase(Locale.ROOT)))) {
                result.add(track);
            }
        }
        send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void artwork(HttpExchange exchange) throws IOException {
        Path file = DATA.resolve("artwork").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String param(HttpExchange exchange, String name) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    return URLDecoder.decode(parts[1], "UTF-8");
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
