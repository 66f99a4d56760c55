/*
 * Downloads avatar PNGs and registers them as textures, then hands back their identifiers.
 * loadAvatar returns null until the asynchronous download, image decoding and registration on the
 * client thread have finished. After that, calls with the same URL get the cached identifier.
 */
package net.torrizo.uselessclient.modules;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class DiscordAvatarLoader {
    private static final HttpClient client = HttpClient.newHttpClient();
    private static final Map<String, class_2960> avatarIds = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> requested = new ConcurrentHashMap<>();

    private DiscordAvatarLoader() {}

    public static String avatarUrl(String userId, String avatarHash) {
        // A null hash gives a null URL, which loadAvatar treats as having no avatar.
        return avatarHash == null ? null
                : "https://cdn.discordapp.com/avatars/" + userId + "/" + avatarHash + ".png?size=64";
    }

    public static class_2960 loadAvatar(String url) {
        if (url == null) return null;
        class_2960 id = avatarIds.get(url);
        // putIfAbsent lets only the first caller start a download, even under concurrent calls. A
        // URL stays in requested after a non-200 response or a failure, so it is never fetched
        // again.
        if (id == null && requested.putIfAbsent(url, true) == null) {
            client.sendAsync(HttpRequest.newBuilder(URI.create(url.replace(".webp", ".png"))).GET().build(),
                            HttpResponse.BodyHandlers.ofByteArray())
                    .thenAccept(response -> {
                        if (response.statusCode() != 200) return;
                        // textures must be registered on the client thread
                        class_310.method_1551().execute(() -> {
                            // Any decoding or registration exception is swallowed, which leaves
                            // avatarIds without an entry, so loadAvatar keeps returning null for
                            // that URL.
                            try {
                                class_1011 image = class_1011.method_49277(response.body());
                                // The path is the hex of url.hashCode(); for example, a hash of
                                // 255 gives avatar/ff.
                                class_2960 newId = class_2960.method_60655("uselessclient", "avatar/" + Integer.toHexString(url.hashCode()));
                                class_310.method_1551().method_1531().method_4616(newId,
                                        new class_1043(() -> "discord avatar", image));
                                avatarIds.put(url, newId);
                            } catch (Exception ignored) {}
                        });
                    });
            return null;
        }
        return id;
    }
}
