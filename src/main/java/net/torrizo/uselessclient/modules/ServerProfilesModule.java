/*
 * Switches the settings profile when the world or server changes. onTick builds a key for the
 * current connection and acts only when that key differs from lastServerKey. A profile is
 * therefore applied once per join rather than every tick, and a manual profile change made
 * afterwards is kept. profileForServer chooses a target from the rules, then from the fallback.
 * The switch happens only if that profile exists and is not already current.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_642;

import org.jspecify.annotations.Nullable;

public class ServerProfilesModule extends Module {

    // Comma-separated "server=profile" rules; the server part is matched as a substring.
    private final TextSetting rules;
    private final TextSetting fallbackProfile;

    /** Server key (singleplayer or multiplayer address) last seen. */
    private @Nullable String lastServerKey;

    public ServerProfilesModule() {
        super("serverprofiles", "Server Profiles", "Switch to a profile automatically per server, e.g. pvp.example.net=Crystal", () -> class_1802.field_8251, Category.UTILITY);
        this.hidden = true;

        rules = addKeySetting("rules", "Rules (server=profile, ...)", "", 600);
        fallbackProfile = addKeySetting("fallback", "Profile for Other Servers", "", 40);
    }

    @Override
    public void onTick() {
        class_642 data = mc.method_1558();
        // Having no world gives null, which resets lastServerKey so rejoining the same server
        // triggers again. Addresses are lowercased and trimmed to match the rules.
        String serverKey = mc.field_1687 == null ? null
                : data == null ? "singleplayer" : data.field_3761.toLowerCase(java.util.Locale.ROOT).trim();

        if (serverKey == null) {
            lastServerKey = null;
            return;
        }
        if (serverKey.equals(lastServerKey)) return;
        lastServerKey = serverKey;

        String target = profileForServer(serverKey);
        if (target == null || !ProfileManager.profileExists(target)) return;
        if (target.equals(ProfileManager.getCurrentProfile())) return;

        ProfileManager.loadProfile(target);
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470("§bUseless§f: profile \"" + target + "\" for " + serverKey), true);
        }
    }

    private @Nullable String profileForServer(String serverKey) {
        for (String raw : rules.getValue().split(",")) {
            // The limit of 2 keeps any later "=" inside the profile name. The first matching rule
            // wins, so the key mc.example.net with rules example=A, mc=B selects A.
            String[] pair = raw.split("=", 2);
            if (pair.length != 2) continue;
            String host = pair[0].trim().toLowerCase(java.util.Locale.ROOT);
            // Blank hosts are skipped, because an empty substring would match every server.
            if (!host.isBlank() && serverKey.contains(host)) {
                return pair[1].trim();
            }
        }
        String fallback = fallbackProfile.getValue().trim();
        return fallback.isEmpty() ? null : fallback;
    }
}
