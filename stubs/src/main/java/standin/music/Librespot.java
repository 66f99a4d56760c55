// Stand-in for go-librespot, the local Spotify Connect player SpotifySpeaker runs: reads its port from config.yml, serves /auth/code, / and /token.
package standin.music;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code librespot --config_dir <dir>}: binds the {@code server: port:} of {@code <dir>/config.yml} on 127.0.0.1. Until linked,
 * {@code GET /auth/code} gives the link URL ({@code /link} on this server: opening it stands for the user confirming in
 * Spotify) and {@code GET /} reports playback not ready; linking writes {@code state.json} with credentials holding a new
 * access token, then {@code /auth/code} is 404, {@code /} reports {@code "playback_ready":true} and {@code POST /token} hands
 * out that token. {@code POST /player/transfer} ({@code {"play":true}}) is how the Spotify stand-in ({@link SpotifyWebApi})
 * moves playback onto this device (the config's {@code device_id}).
 */
public final class Librespot {
    private final Path dir;
    private final HttpServer http;
    private volatile boolean linked;
    private final String deviceId;

    private Librespot(Path dir) throws IOException {
        this.dir = dir;
        String config = Files.readString(dir.resolve("config.yml"));
        String port = setting(config, "port");
        if (port == null) throw new IOException("no server port in config.yml");
        deviceId = String.valueOf(setting(config, "device_id"));
        Path state = dir.resolve("state.json");
        linked = Files.exists(state) && Files.readString(state).contains("credentials");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 0);
        http.createContext("/", this::handle);
        http.start();
        log("api server listening on port " + port + (linked ? "; authenticated AP as standin"
                : "; to link this speaker open http://127.0.0.1:" + port + "/link?code=STANDIN"));
    }

    public static Librespot start(Path configDir) throws IOException {
        return new Librespot(configDir);
    }

    public static void main(String[] args) throws IOException {
        int at = java.util.List.of(args).indexOf("--config_dir");
        start(Path.of(at >= 0 && at + 1 < args.length ? args[at + 1] : "."));
    }

    public void stop() {
        http.stop(0);
    }

    /** The value of {@code key:} in config.yml's text, or null. */
    static String setting(String config, String key) {
        Matcher value = Pattern.compile("(?m)^\\s*" + key + ":\\s*\"?([^\"\\s]*)").matcher(config);
        return value.find() ? value.group(1) : null;
    }

    /** The access token of the linked account in {@code <dir>/state.json}, or null. */
    static String accessToken(Path dir) {
        try {
            Matcher token = Pattern.compile("\"access_token\":\"(\\w+)\"").matcher(Files.readString(dir.resolve("state.json")));
            return token.find() ? token.group(1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void log(String message) {
        System.out.println("level=info msg=\"" + message + "\"");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        int status = 200;
        String body;
        switch (ex.getRequestMethod() + " " + path) {
            case "GET /auth/code" -> {
                status = linked ? 404 : 200;
                body = linked ? "{}" : "{\"url\":\"" + base + "/link?code=STANDIN\",\"code\":\"STANDIN\"}";
            }
            case "GET /link" -> {
                linked = true;
                Files.writeString(dir.resolve("state.json"), "{\"credentials\":{\"type\":\"stored\",\"username\":\"standin\",\"access_token\":\""
                        + java.util.UUID.randomUUID().toString().replace("-", "") + "\"}}");
                log("authenticated AP as standin");
                body = "Speaker linked";
            }
            case "GET /" -> body = "{\"playback_ready\":" + linked + ",\"device_id\":\"" + deviceId + "\"}";
            case "POST /token" -> {
                String token = accessToken(dir);
                status = linked && token != null ? 200 : 403;
                body = status == 200 ? "{\"access_token\":\"" + token + "\"}" : "{}";
            }
            case "POST /player/transfer" -> {
                status = linked ? 200 : 403;
                boolean play = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("\"play\":true");
                body = "{}";
                if (linked) log("playback transferred to device " + deviceId + (play ? ", playing" : ", paused"));
            }
            default -> {
                status = 404;
                body = "{}";
            }
        }
        log(ex.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (var out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
