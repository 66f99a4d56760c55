package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.torrizo.uselessclient.UselessClient;

/** Provides the player's skin for the web menus: the default Steve skin first, then the real skin,
 *  fetched once per session from Mojang's session server. The skin is stored as a file next to the
 *  web files and kept as a PNG data URL. */
public final class LocalSkinUpdater {

    private LocalSkinUpdater() {
    }

    /**
     * Only connecting is bounded, at 6 seconds.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(6)).build();

    private static volatile String skinPath = "";
    private static volatile boolean slim;
    private static boolean loaded;
    private static volatile String dataUrl = "";

    public static String getSkinPath() {
        ensureLoaded();
        return skinPath;
    }

    /** The cached skin (the default one until fetched) as a PNG data URL. */
    public static String getDataUrl() {
        ensureLoaded();
        return dataUrl;
    }

    /** Stores a newly set skin and marks loading as done, so that {@link #ensureLoaded} does not
     *  replace it later in the session. */
    public static void storeSkin(byte[] png, boolean isSlim) {
        loaded = true;
        // The data URL updates even when writing the file fails; skinPath changes only after a
        // successful write.
        dataUrl = "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
        slim = isSlim;
        try {
            Files.write(WebUi.iconDirectory().getParent().resolve("skin.png"), png);
            // The timestamp gives every write a distinct URL.
            skinPath = "skin.png?v=" + System.currentTimeMillis();
        } catch (Exception e) {
            UselessClient.LOGGER.warn("Could not store new skin", e);
        }
    }

    public static boolean isSlim() {
        ensureLoaded();
        return slim;
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Set first, so a failed fetch is not retried during this launch.
        loaded = true; // one attempt per launch
        Path dir = WebUi.iconDirectory().getParent();
        // The default skin is loaded synchronously, so the getters return Steve while the fetch is
        // pending.
        loadDefaultSkin(dir);
        String uuid = class_310.method_1551().method_1548().method_44717().toString().replace("-", "");
        HTTP.sendAsync(HttpRequest.newBuilder(
                        URI.create(SkinManager.mojangUrl("sessionserver.mojang.com", "/session/minecraft/profile/" + uuid)))
                .GET().build(), HttpResponse.BodyHandlers.ofString())
                .thenCompose(response -> {
                    if (response.statusCode() != 200) {
                        throw new IllegalStateException("profile " + response.statusCode());
                    }
                    // Takes the first property as the textures entry. A missing field throws,
                    // which ends in the fallback below.
                    String textures = JsonParser.parseString(response.body()).getAsJsonObject()
                            .getAsJsonArray("properties").get(0).getAsJsonObject().get("value").getAsString();
                    JsonObject skin = JsonParser.parseString(
                                    new String(Base64.getDecoder().decode(textures))).getAsJsonObject()
                            .getAsJsonObject("textures").getAsJsonObject("SKIN");
                    // Without metadata the model counts as wide.
                    boolean modelSlim = skin.has("metadata")
                            && "slim".equals(skin.getAsJsonObject("metadata").get("model").getAsString());
                    // http is rewritten to https on the texture host before the host check, so http
                    // texture URLs are still accepted.
                    String skinUrl = skin.get("url").getAsString()
                            .replace("http://textures.minecraft.net/", "https://textures.minecraft.net/");
                    // never fetch a media URL from response JSON other than Mojang's own texture host
                    if (!skinUrl.startsWith(SkinManager.mojangUrl("textures.minecraft.net", "/"))) {
                        throw new IllegalStateException("unexpected skin host");
                    }
                    return HTTP.sendAsync(HttpRequest.newBuilder(URI.create(skinUrl)).GET().build(),
                            HttpResponse.BodyHandlers.ofByteArray())
                            .thenApply(png -> {
                                try {
                                    // The file is written before the fields change, so a write
                                    // failure keeps the previous data URL.
                                    Files.write(dir.resolve("skin.png"), png.body());
                                    dataUrl = "data:image/png;base64,"
                                            + Base64.getEncoder().encodeToString(png.body());
                                    slim = modelSlim;
                                    skinPath = "skin.png?v=" + System.currentTimeMillis();
                                } catch (Exception e) {
                                    throw new IllegalStateException(e);
                                }
                                return png;
                            });
                })
                .exceptionally(e -> {
                    // Every failure path lands here and keeps whatever skin is already cached.
                    UselessClient.LOGGER.info("Web menus: using the default skin ({})", e.getMessage());
                    return null;
                });
    }

    private static void loadDefaultSkin(Path dir) {
        // the game's Steve texture, also the first data URL until the real skin arrives
        Optional<class_3298> resource = class_310.method_1551().method_1478()
                .method_14486(class_2960.method_60656("textures/entity/player/wide/steve.png"));
        if (resource.isEmpty()) {
            return;
        }
        // Any read or write failure leaves skinPath and dataUrl unchanged.
        try (InputStream in = resource.get().method_14482()) {
            byte[] png = in.readAllBytes();
            Files.createDirectories(dir);
            Files.write(dir.resolve("steve.png"), png);
            skinPath = "steve.png";
            // Keeps a data URL already set, such as one from storeSkin.
            if (dataUrl.isEmpty()) {
                dataUrl = "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
            }
        } catch (Exception ignored) {
        }
    }
}
