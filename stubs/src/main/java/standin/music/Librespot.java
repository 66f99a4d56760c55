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
 * Spotify) and {@code GET /} reports playback not ready; linking writes {@code state.json} with credentials, then
 * {@code /auth/code} is 404, {@code /} reports {@code "playback_ready":true} and {@code POST /token} hands out a token.
 */
public final class Librespot {
    private final Path dir;
    private final HttpServer http;
    private volatile boolean linked;

    private Librespot(Path dir) throws IOException {
        this.dir = dir;
        Matcher port = Pattern.compile("(?m)^\\s+port:\\s*(\\d+)").matcher(Files.readString(dir.resolve("config.yml")));
        if (!port.find()) throw new IOException("no server port in config.yml");
        Path state = dir.resolve("state.json");
        linked = Files.exists(state) && Files.readString(state).contains("credentials");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.group(1))), 0);
        http.createContext("/", this::handle);
        http.start();
        log("api server listening on port " + port.group(1) + (linked ? "; authenticated AP as standin" : ""));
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
                Files.writeString(dir.resolve("state.json"), "{\"credentials\":{\"type\":\"stored\",\"username\":\"standin\"}}");
                log("authenticated AP as standin");
                body = "Speaker linked";
            }
            case "GET /" -> body = "{\"playback_ready\":" + linked + ",\"device_id\":\"standin\"}";
            case "POST /token" -> {
                status = linked ? 200 : 403;
                body = linked ? "{\"access_token\":\"standin-token\"}" : "{}";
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
