// Stand-in for the Microsoft (device code, token), Xbox Live, XSTS and Minecraft services sessionkeeper's MsaAuth signs in with; all paths on one loopback host.
package standin.signin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One account ({@code name}, {@code uuid}). The device code is approved on the second poll (the first gets
 * authorization_pending); every token it issues is remembered, a refresh rotates the pair and an unknown or used
 * refresh token gets invalid_grant. Usage: {@code java standin.signin.SignInServer <port> [name [uuid]]}; it prints
 * its base URL, which goes to the game as {@code -Dsessionkeeper.authBase=<url>}.
 */
public final class SignInServer {
    private record Reply(int status, JsonObject json) {}

    private final HttpServer http;
    private final String name;
    private final UUID uuid;
    private int counter;
    private final Map<String, Boolean> deviceCodes = new HashMap<>(); // device code -> polled once already
    private final Set<String> refreshTokens = new HashSet<>();
    private final Set<String> msaTokens = new HashSet<>();
    private final Set<String> xblTokens = new HashSet<>();
    private final Set<String> xstsTokens = new HashSet<>();
    private final Set<String> mcTokens = new HashSet<>();

    private SignInServer(int port, String name, UUID uuid) throws IOException {
        this.name = name;
        this.uuid = uuid;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SignInServer start(int port, String name, UUID uuid) throws IOException {
        return new SignInServer(port, name, uuid);
    }

    /** Account "Player" with Minecraft's offline uuid for that name. */
    public static SignInServer start(int port) throws IOException {
        return start(port, "Player", offlineUuid("Player"));
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        String name = args.length > 1 ? args[1] : "Player";
        SignInServer server = start(Integer.parseInt(args[0]), name, args.length > 2 ? UUID.fromString(args[2]) : offlineUuid(name));
        System.out.println(server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        try {
            reply = switch (ex.getRequestURI().getPath()) {
                case "/oauth20_connect.srf", "/consumers/oauth2/v2.0/devicecode" -> deviceCode();
                case "/oauth20_token.srf", "/consumers/oauth2/v2.0/token" -> token(form(body));
                case "/user/authenticate" -> xbox(json(body).getAsJsonObject("Properties").get("RpsTicket").getAsString()
                        .replaceFirst("^[td]=", ""), msaTokens, xblTokens, "xbl-");
                case "/xsts/authorize" -> xbox(json(body).getAsJsonObject("Properties").getAsJsonArray("UserTokens")
                        .get(0).getAsString(), xblTokens, xstsTokens, "xsts-");
                case "/authentication/login_with_xbox" -> login(json(body).get("identityToken").getAsString());
                case "/minecraft/profile" -> profile(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                case "/link" -> error(200, "none", "Stand-in: nothing to enter here; the code is approved on the next poll.");
                default -> error(404, "not_found", "No such path here.");
            };
        } catch (RuntimeException bad) {
            reply = error(400, "invalid_request", "Malformed request: " + bad);
        }
        byte[] out = reply.json() == null ? new byte[0] : reply.json().toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Reply deviceCode() {
        String code = "dc-" + ++counter;
        deviceCodes.put(code, false);
        JsonObject o = new JsonObject();
        o.addProperty("device_code", code);
        o.addProperty("user_code", "ABCD-EFGH");
        o.addProperty("verification_uri", baseUrl() + "/link");
        o.addProperty("expires_in", 900);
        o.addProperty("interval", 1);
        return new Reply(200, o);
    }

    private Reply token(Map<String, String> form) {
        switch (form.getOrDefault("grant_type", "")) {
            case "urn:ietf:params:oauth:grant-type:device_code" -> {
                String code = form.get("device_code");
                Boolean polled = deviceCodes.get(code);
                if (polled == null) {
                    return error(400, "invalid_grant", "Unknown or already used device code.");
                }
                if (!polled) {
                    deviceCodes.put(code, true);
                    return error(400, "authorization_pending", "The user has not entered the code yet.");
                }
                deviceCodes.remove(code);
            }
            case "refresh_token" -> {
                if (!refreshTokens.remove(form.get("refresh_token"))) {
                    return error(400, "invalid_grant", "The refresh token is unknown, revoked or already used.");
                }
            }
            default -> {
                return error(400, "unsupported_grant_type", "Unsupported grant_type.");
            }
        }
        int n = ++counter;
        msaTokens.add("at-" + n);
        refreshTokens.add("rt-" + n);
        JsonObject o = new JsonObject();
        o.addProperty("token_type", "bearer");
        o.addProperty("access_token", "at-" + n);
        o.addProperty("refresh_token", "rt-" + n);
        o.addProperty("expires_in", 3600);
        return new Reply(200, o);
    }

    /** Xbox Live user token (from an MSA token) or XSTS token (from an Xbox Live token); 401 without body when unknown. */
    private Reply xbox(String given, Set<String> known, Set<String> issued, String prefix) {
        if (!known.contains(given)) {
            return new Reply(401, null);
        }
        String token = prefix + ++counter;
        issued.add(token);
        JsonObject uhs = new JsonObject();
        uhs.addProperty("uhs", "uhs-" + uuid.toString().substring(0, 8));
        JsonArray xui = new JsonArray();
        xui.add(uhs);
        JsonObject claims = new JsonObject();
        claims.add("xui", xui);
        JsonObject o = new JsonObject();
        o.addProperty("Token", token);
        o.add("DisplayClaims", claims);
        return new Reply(200, o);
    }

    /** {@code XBL3.0 x=<uhs>;<xsts>} → an unsigned JWT that expires in 24 h. */
    private Reply login(String identityToken) {
        if (!xstsTokens.contains(identityToken.substring(identityToken.indexOf(';') + 1))) {
            return new Reply(401, null);
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", uuid.toString());
        claims.addProperty("jti", ++counter);
        claims.addProperty("exp", Instant.now().getEpochSecond() + 86400);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String jwt = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        mcTokens.add(jwt);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", jwt);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 86400);
        return new Reply(200, o);
    }

    private Reply profile(String authorization) {
        if (!mcTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            return new Reply(401, null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", uuid.toString().replace("-", ""));
        o.addProperty("name", name);
        return new Reply(200, o);
    }

    private static Reply error(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new Reply(status, o);
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
