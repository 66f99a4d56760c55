// Stand-in for the Microsoft (device code, token), Xbox Live, XSTS and Minecraft services sessionkeeper's MsaAuth signs in with, and Mojang's profile, session, texture and skin services SkinManager uses; all paths on one loopback host.
package standin.signin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * One account ({@code name}, {@code uuid}). The device code is approved on the second poll (the first gets
 * authorization_pending); every token it issues is remembered, a refresh rotates the pair and an unknown or used
 * refresh token gets invalid_grant. Mojang's side: every well-formed player name is a player (the account, or the offline
 * uuid of that name wearing a skin drawn from the name); the account has no skin until one is uploaded with one of its
 * Minecraft tokens, and then the session profile and texture routes give that one. Usage:
 * {@code java standin.signin.SignInServer <port> [name [uuid]]}; it prints its base URL, which goes to the game as
 * {@code -Dsessionkeeper.authBase=<url>} and {@code -Duselessclient.mojangBase=<url>}, and a Minecraft token of the account
 * for the start's {@code --accessToken}.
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
    private final Map<UUID, String> players = new HashMap<>(); // looked up by name, so the session route knows them
    private final Map<String, byte[]> textures = new HashMap<>(); // hash -> PNG
    private String skin; // the account's texture hash, null = default skin
    private boolean slim;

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
        System.out.println("--accessToken " + server.minecraftToken());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        byte[] png = path.startsWith("/texture/") ? textures.get(path.substring(9)) : null;
        if (png != null) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(png);
            }
            return;
        }
        Reply reply;
        try {
            reply = switch (path) {
                case "/oauth20_connect.srf", "/consumers/oauth2/v2.0/devicecode" -> deviceCode();
                case "/oauth20_token.srf", "/consumers/oauth2/v2.0/token" -> token(form(body));
                case "/user/authenticate" -> xbox(json(body).getAsJsonObject("Properties").get("RpsTicket").getAsString()
                        .replaceFirst("^[td]=", ""), msaTokens, xblTokens, "xbl-");
                case "/xsts/authorize" -> xbox(json(body).getAsJsonObject("Properties").getAsJsonArray("UserTokens")
                        .get(0).getAsString(), xblTokens, xstsTokens, "xsts-");
                case "/authentication/login_with_xbox" -> login(json(body).get("identityToken").getAsString());
                case "/minecraft/profile" -> profile(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                case "/minecraft/profile/skins" -> uploadSkin(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")),
                        String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), raw);
                case "/link" -> error(200, "none", "Stand-in: nothing to enter here; the code is approved on the next poll.");
                default -> path.startsWith("/users/profiles/minecraft/") ? lookup(path.substring(26))
                        : path.startsWith("/session/minecraft/profile/") ? session(path.substring(27))
                        : error(404, "not_found", "No such path here.");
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
        // A fixed user code, the same for every request in this stub, unlike Microsoft's device
        // code endpoint, which gives each request its own code.
        o.addProperty("user_code", "ABCD-EFGH");
        o.addProperty("verification_uri", baseUrl() + "/link");
        o.addProperty("expires_in", 900);
        // A one-second poll interval is fixed here, where Microsoft's device code endpoint usually
        // asks clients to wait five seconds between polls.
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

    /** {@code XBL3.0 x=<uhs>;<xsts>} → a new Minecraft token. */
    private Reply login(String identityToken) {
        if (!xstsTokens.contains(identityToken.substring(identityToken.indexOf(';') + 1))) {
            return new Reply(401, null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", minecraftToken());
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 86400);
        return new Reply(200, o);
    }

    /** A new Minecraft token of the account: an unsigned JWT that expires in 24 h. */
    public synchronized String minecraftToken() {
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", uuid.toString());
        claims.addProperty("jti", ++counter);
        claims.addProperty("exp", Instant.now().getEpochSecond() + 86400);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String jwt = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        mcTokens.add(jwt);
        return jwt;
    }

    private Reply profile(String authorization) {
        if (!mcTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            return new Reply(401, null);
        }
        // The profile here has only id and name, also after an upload, where the Minecraft
        // services profile also lists the account's skins and capes; the skin shows only through
        // the session route.
        JsonObject o = new JsonObject();
        o.addProperty("id", uuid.toString().replace("-", ""));
        o.addProperty("name", name);
        return new Reply(200, o);
    }

    /** Name → id; a name other than the account's is a player of that name's offline uuid with a skin drawn from the name. */
    private Reply lookup(String player) {
        if (!player.matches("\\w{1,16}")) {
            return error(404, "not_found", "Couldn't find any profile with name " + player);
        }
        UUID id = player.equalsIgnoreCase(name) ? uuid : offlineUuid(player);
        players.putIfAbsent(id, player.equalsIgnoreCase(name) ? name : player);
        JsonObject o = new JsonObject();
        o.addProperty("id", hex(id));
        o.addProperty("name", players.get(id));
        return new Reply(200, o);
    }

    /** The session profile: id, name and the base64 {@code textures} property (SKIN only when the player has one). */
    private Reply session(String id) throws IOException {
        UUID key = UUID.fromString(id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
        String player = key.equals(uuid) ? name : players.get(key);
        if (player == null) {
            return new Reply(204, null);
        }
        String hash = key.equals(uuid) ? skin : texture(drawnSkin(player));
        JsonObject textureMap = new JsonObject();
        if (hash != null) {
            JsonObject skinJson = new JsonObject();
            skinJson.addProperty("url", baseUrl() + "/texture/" + hash);
            if (key.equals(uuid) && slim) {
                JsonObject metadata = new JsonObject();
                metadata.addProperty("model", "slim");
                skinJson.add("metadata", metadata);
            }
            textureMap.add("SKIN", skinJson);
        }
        JsonObject value = new JsonObject();
        value.addProperty("timestamp", System.currentTimeMillis());
        value.addProperty("profileId", hex(key));
        value.addProperty("profileName", player);
        value.add("textures", textureMap);
        JsonObject property = new JsonObject();
        property.addProperty("name", "textures");
        property.addProperty("value", Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8)));
        JsonArray properties = new JsonArray();
        properties.add(property);
        JsonObject o = new JsonObject();
        o.addProperty("id", hex(key));
        o.addProperty("name", player);
        o.add("properties", properties);
        return new Reply(200, o);
    }

    /** multipart/form-data with {@code variant} and {@code file} (a 64x64 or 64x32 PNG) becomes the account's skin. */
    private Reply uploadSkin(String authorization, String contentType, byte[] raw) throws IOException {
        if (!mcTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            return new Reply(401, null);
        }
        Map<String, String> parts = new HashMap<>();
        // ISO-8859-1 keeps every byte as one char, so the PNG part turns back into the same bytes.
        String form = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : form.split("--" + contentType.replaceFirst(".*boundary=", ""))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher field = java.util.regex.Pattern.compile("name=\"(\\w+)\"").matcher(part);
            if (head > 0 && field.find() && field.start() < head) {
                parts.put(field.group(1), part.substring(head + 4, part.length() - 2));
            }
        }
        byte[] png = parts.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        if (image == null || image.getWidth() != 64 || image.getHeight() != 64 && image.getHeight() != 32) {
            return error(400, "constraint_violation", "The skin must be a 64x64 or 64x32 PNG image.");
        }
        skin = texture(png);
        slim = "slim".equals(parts.get("variant"));
        return profile(authorization);
    }

    /** A 64x64 skin in two colours taken from the name's hash: a head, body, arms and legs. */
    private static byte[] drawnSkin(String player) throws IOException {
        int hash = player.toLowerCase(java.util.Locale.ROOT).hashCode();
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // The head (top 16 rows, left half) takes the first colour, the rest of the body the second.
                image.setRGB(x, y, 0xFF000000 | (y < 16 && x < 32 ? hash : hash >>> 8 ^ 0x5A5A5A) & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Keeps the PNG under its SHA-256 hash, which names it on the texture route. */
    private String texture(byte[] png) {
        try {
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
            textures.put(hash, png);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(UUID id) {
        return id.toString().replace("-", "");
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
