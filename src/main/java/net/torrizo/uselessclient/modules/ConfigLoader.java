/*
 * Resolves a rule token to module ids: init fills the alias table, and moduleIdsFor looks the
 * trimmed, lower-cased token up in it, falling back to the token itself. init has to run before
 * any lookups, or every alias resolves only to itself.
 */
package net.torrizo.uselessclient.modules;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Maps the tokens of the server rules to the ids of the modules they block. */
public final class ConfigLoader {

    /** Tokens that name a feature instead of a module id. */
    private static final Map<String, List<String>> aliases = new HashMap<>();

    private ConfigLoader() {}

    public static void init() {
        // Freelook is a part of the Perspective module.
        aliases.put("freelook", List.of("perspective"));
    }

    /** The ids an alias stands for, otherwise the token itself as a module id. */
    public static Collection<String> moduleIdsFor(String token) {
        // The token is normalised first, so " FreeLook " and "freelook" hit the same alias.
        String key = token.trim().toLowerCase(Locale.ROOT);
        // A token that is not an alias comes back as a one-element list holding the token, so the
        // result is never empty.
        return aliases.getOrDefault(key, List.of(key));
    }
}
