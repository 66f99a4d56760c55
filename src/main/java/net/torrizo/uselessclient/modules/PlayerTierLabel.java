/*
 * Prefixes a player's name with a colored tier tag looked up from a web profile API. withTier
 * reads a cache that fetchTier fills asynchronously. The first call for a UUID starts the request
 * and returns the name unchanged, and later calls use the cached tag. parseTier picks the best
 * ranking for the configured gamemode, or across all gamemodes when the setting is Best. Each UUID
 * is requested at most once, so a later change of the gamemode setting does not refetch.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2561;

public final class PlayerTierLabel {
    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private static final Map<UUID, String> tiers = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> requested = new ConcurrentHashMap<>();

    private PlayerTierLabel() {}

    public static class_2561 withTier(class_2561 name, UUID id) {
        TierTaggerModule tierTagger = ModuleManager.getModule(TierTaggerModule.class);
        // A missing or inactive module, a disabled setting or a null id returns the name
        // untouched.
        if (tierTagger == null || !tierTagger.isActive() || !tierTagger.showInTabSetting.getValue() || id == null) return name;
        String tier = tiers.get(id);
        if (tier == null) {
            fetchTier(id, tierTagger.gamemodeSetting.getValue());
            return name;
        }
        // an empty string marks a player without a ranking (or a failed lookup)
        if (tier.isEmpty()) return name;
        // HT1 or LT1 gets field_1065, then any tag containing 2 gets field_1076, then 3 gets
        // field_1075, and anything else gets field_1080; for example, LT3 gets field_1075.
        class_124 color = tier.startsWith("HT1") || tier.startsWith("LT1") ? class_124.field_1065
                : tier.contains("2") ? class_124.field_1076 : tier.contains("3") ? class_124.field_1075 : class_124.field_1080;
        return class_2561.method_43470(tier + " ").method_27692(color).method_10852(name);
    }

    private static void fetchTier(UUID id, String mode) {
        // putIfAbsent ensures concurrent callers start only one request.
        if (requested.putIfAbsent(id, true) != null) return;
        // The UUID is sent as hex without dashes.
        String url = "https://mctiers.com/api/profile/" + id.toString().replace("-", "");
        client.sendAsync(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(8)).GET().build(),
                        HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> tiers.put(id, response.statusCode() == 200 ? parseTier(response.body(), mode) : ""))
                .exceptionally(error -> { tiers.put(id, ""); return null; });
    }

    static String parseTier(String json, String mode) {
        try {
            JsonObject rankings = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("rankings");
            String best = "";
            int bestScore = Integer.MAX_VALUE;
            for (Map.Entry<String, JsonElement> entry : rankings.entrySet()) {
                // Keys are matched to the mode case-insensitively, and Best accepts every key.
                if (!"Best".equals(mode) && !entry.getKey().equalsIgnoreCase(mode)) continue;
                JsonObject ranking = entry.getValue().getAsJsonObject();
                int tier = ranking.get("tier").getAsInt();
                // A missing pos counts as 1, which gives the LT prefix.
                int pos = ranking.has("pos") ? ranking.get("pos").getAsInt() : 1;
                // lower tier wins, high (pos 0) beats low within the same tier
                int score = tier * 2 + pos;
                if (score < bestScore) {
                    bestScore = score;
                    best = (pos == 0 ? "HT" : "LT") + tier;
                }
            }
            return best;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
