package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

/**
 * Per-server bans for modules like freelook: a config file maps server hosts to a list
 * of tokens that are blocked there. While you play on a listed server the matching modules
 * are hidden; leaving the server clears the list again.
 *
 * Config file (uselessclient-server-rules.json in the config folder):
 *   {
 *     "servers": {
 *       "mc.server.example": ["freelook"],
 *       "pvp.other.example": ["render", "script"]
 *     }
 *   }
 * Entries match the server host and all its subdomains (server.example also matches
 * mc.server.example). Built-in entries are merged with the config file.
 */
public final class ServerRules {

    private ServerRules() {}

    /** Built-in rules; the config file adds to them. */
    private static final Map<String, List<String>> BUILTIN_RULES = Map.of(
            "hypixel.net", List.of("freelook"));

    private static final Path RULES_FILE =
            FabricLoader.getInstance().getConfigDir().resolve("uselessclient-server-rules.json");
    private static final long MAX_FILE_BYTES = 256 * 1024;
    private static final int MAX_SERVERS = 500;
    private static final int MAX_RULES_PER_SERVER = 64;

    public static void registerListeners() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(() -> {
            // Runs later on the client thread. If another connection has replaced this one by
            // then, its rules are skipped.
            if (client.method_1562() == handler) applyServerRules(client);
        }));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(() -> Module.setIds(Module.hiddenIds, List.of())));
    }

    /** Lowercase host without port; bracketed IPv6 keeps only the address. */
    static String normalizeHost(String host) {
        String value = host.trim().toLowerCase(Locale.ROOT);
        if (value.startsWith("[")) {
            int end = value.indexOf(']');
            // "[::1]:25565" gives "::1".
            return end > 0 ? value.substring(1, end) : value;
        }
        int colon = value.lastIndexOf(':');
        // Only a single colon counts as a port: "play.a.com:25565" gives "play.a.com", while a
        // bare IPv6 address with several colons stays whole.
        if (colon >= 0 && value.indexOf(':') == colon) value = value.substring(0, colon);
        // One trailing dot is dropped, so "a.com." gives "a.com".
        return value.endsWith(".") ? value.substring(0, value.length() - 1) : value;
    }

    /** Tokens banned on this host, reached through any matching rule (rule "a.com" covers "play.a.com"). */
    static List<String> rulesFor(String host, Map<String, List<String>> rules) {
        List<String> tokens = new ArrayList<>();
        for (var entry : rules.entrySet()) {
            String rule = entry.getKey();
            // The leading dot keeps rule "a.com" from matching "xa.com". Several matching rules
            // can repeat tokens.
            if (host.equals(rule) || host.endsWith("." + rule)) tokens.addAll(entry.getValue());
        }
        return tokens;
    }

    /** Built-in rules plus the user's config. */
    static Map<String, List<String>> loadServerRules() {
        // Read again on every join, so edits to the file apply on the next join.
        Map<String, List<String>> rules = new HashMap<>(BUILTIN_RULES);
        if (!Files.isRegularFile(RULES_FILE)) return rules;
        try {
            // An oversize file leaves only the built-in rules.
            if (Files.size(RULES_FILE) > MAX_FILE_BYTES) {
                UselessClient.LOGGER.warn("Server rules: {} is larger than {} KB - ignored",
                        RULES_FILE.getFileName(), MAX_FILE_BYTES / 1024);
                return rules;
            }
            JsonElement parsed = JsonParser.parseString(Files.readString(RULES_FILE, StandardCharsets.UTF_8));
            if (!(parsed instanceof JsonObject root) || !(root.get("servers") instanceof JsonObject servers)) {
                return rules;
            }
            int accepted = 0;
            for (var entry : servers.entrySet()) {
                // Only array entries count toward MAX_SERVERS, and entries past 500 are skipped.
                if (!entry.getValue().isJsonArray() || accepted++ >= MAX_SERVERS) continue;
                // user rules add on top of the built-in list for the same host
                List<String> list = new ArrayList<>(rules.getOrDefault(normalizeHost(entry.getKey()), List.of()));
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    if (element.isJsonPrimitive() && list.size() < MAX_RULES_PER_SERVER) {
                        // A number or boolean is kept as its text form, and nested arrays and
                        // objects are skipped.
                        list.add(element.getAsString());
                    }
                }
                rules.put(normalizeHost(entry.getKey()), list);
            }
        } catch (Exception error) {
            UselessClient.LOGGER.warn("Server rules: cannot read {}: {}", RULES_FILE.getFileName(), error.toString());
        }
        return rules;
    }

    /** Hides the listed modules for the server you just joined and reports the enabled ones in chat. */
    private static void applyServerRules(class_310 client) {
        // No rules without server data or in singleplayer.
        if (client.method_1558() == null || client.method_1542()) {
            Module.setIds(Module.hiddenIds, List.of());
            return;
        }
        String host = normalizeHost(client.method_1558().field_3761);
        Set<String> bannedIds = new LinkedHashSet<>();
        // A set, so tokens repeated by several rules or mapping to the same module count once.
        for (String token : rulesFor(host, loadServerRules())) bannedIds.addAll(ConfigLoader.moduleIdsFor(token));

        List<String> enabledBanned = new ArrayList<>();
        List<String> banned = new ArrayList<>();
        for (Module module : ModuleManager.getModules()) {
            if (!bannedIds.contains(module.moduleId)) continue;
            banned.add(module.moduleId);
            if (module.isEnabled()) enabledBanned.add(module.displayName);
        }
        // Every banned module is hidden, but only the enabled ones are named in chat.
        Module.setIds(Module.hiddenIds, banned);
        if (!enabledBanned.isEmpty()) {
            client.field_1705.method_1743().method_1812(class_2561.method_43470(
                    "\u00a79[Useless] \u00a7fThis server's rules do not allow: \u00a7e"
                            + String.join(", ", enabledBanned)
                            + "\u00a7f - turned off here until you leave."));
        }
        // Logged whenever a token gave a module id, even if no loaded module has that id.
        if (!bannedIds.isEmpty()) UselessClient.LOGGER.info("Server rules for {}: blocked {}", host, Module.hiddenIds);
    }
}
