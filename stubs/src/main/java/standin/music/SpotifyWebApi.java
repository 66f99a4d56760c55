// Stand-in for the Spotify Web API's playback transfer (PUT /v1/me/player) that SpotifySpeaker's "Play here" calls.
package standin.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The account of the speaker in one librespot config dir: its device is the {@code device_id} of {@code config.yml}, reached
 * on that file's server port, and its access token is the one linking put in {@code state.json}. {@code PUT /v1/me/player}
 * with {@code {"device_ids":[id],"play":bool}} and that token hands playback to the speaker ({@code POST /player/transfer})
 * and answers 204; another token is 401, another device or a speaker that doesn't answer is 404. Usage:
 * {@code java standin.music.SpotifyWebApi <port> <librespot config dir>}; it prints its base URL, which goes to the game as
 * {@code -Duselessclient.spotifyBase=<url>}.
 */
public final class SpotifyWebApi {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private final HttpServer http;
    private final Path speakerDir;

    private SpotifyWebApi(int port, Path speakerDir) throws IOException {
        this.speakerDir = speakerDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SpotifyWebApi start(int port, Path speakerDir) throws IOException {
        return new SpotifyWebApi(port, speakerDir);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), Path.of(args[1])).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = ex.getRequestMethod().equals("PUT") && ex.getRequestURI().getPath().equals("/v1/me/player")
                    ? transfer(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")),
                            JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject())
                    : 404;
        } catch (RuntimeException bad) {
            status = 400;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            status = 503;
        }
        String message = switch (status) {
            case 204 -> null;
            case 401 -> "Invalid access token";
            case 404 -> "Device not found";
            default -> "Bad request";
        };
        byte[] body = message == null ? new byte[0]
                : ("{\"error\":{\"status\":" + status + ",\"message\":\"" + message + "\"}}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The status of a transfer: the token must be the speaker's, the one device id its own, and the speaker must take it. */
    private int transfer(String authorization, JsonObject request) throws IOException, InterruptedException {
        String token = Librespot.accessToken(speakerDir);
        if (token == null || !authorization.equals("Bearer " + token)) {
            return 401;
        }
        JsonArray ids = request.getAsJsonArray("device_ids");
        if (ids.size() != 1) {
            return 400;
        }
        String config = Files.readString(speakerDir.resolve("config.yml"));
        if (!ids.get(0).getAsString().equals(Librespot.setting(config, "device_id"))) {
            return 404;
        }
        boolean play = request.has("play") && request.get("play").getAsBoolean();
        try {
            HttpResponse<Void> moved = CLIENT.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Librespot.setting(config, "port") + "/player/transfer"))
                    .POST(HttpRequest.BodyPublishers.ofString("{\"play\":" + play + "}")).build(), HttpResponse.BodyHandlers.discarding());
            return moved.statusCode() == 200 ? 204 : 404;
        } catch (IOException offline) {
            return 404;
        }
    }
}
