/*
 * Keeps a set of player UUIDs that carry a badge and puts an icon before those players' names.
 * refreshBadges sends the sorted IDs of the players listed by client.method_1562() through
 * NetworkSync.sendPlayers, when badges are enabled and NetworkSync is connected. applyBadges
 * replaces the set with the UUIDs in a reply. hasBadge and decorateName read that set.
 * lastPlayerList and nextUpdateTime only throttle the sends.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_640;
import net.torrizo.uselessclient.UselessClient;

public final class PlayerBadges
{
    private static final class_11719 badgeIcon =
            new class_11719.class_11721(class_2960.method_60655("uselessclient", "badge"));

    /**
     * applyBadges empties and refills this set instead of swapping the reference, so every reader
     * keeps using the same final set.
     */
    private static final Set<UUID> badgeUuids = ConcurrentHashMap.newKeySet();
    /**
     * Comma-joined sorted IDs of the last list sent; it is compared so that an unchanged list is
     * not resent too often.
     */
    private static String lastPlayerList = "";
    /**
     * Earliest time in milliseconds for the next send; each send sets it to 5 seconds later.
     */
    private static long nextUpdateTime;

    private PlayerBadges()
    {
    }

    public static boolean hasBadge(UUID uuid)
    {
        if (uuid == null)
        {
            return false;
        }
        class_310 client = class_310.method_1551();
        // The local player counts as badged whenever NetworkSync is connected, even before any
        // reply lists it.
        return badgeUuids.contains(uuid)
                || (NetworkSync.isConnected() && client.field_1724 != null && uuid.equals(client.field_1724.method_5667()));
    }

    private static boolean isBadgeEnabled()
    {
        ClientSettings settings = UselessClient.getPlayerState();
        // With no player settings yet, badges count as enabled.
        return settings == null || settings.uselessBadge.getValue2();
    }

    public static class_2561 decorateName(class_2561 name, UUID uuid)
    {
        if (isBadgeEnabled() && hasBadge(uuid))
        {
            // The private-use glyph is drawn with badgeIcon as its font and a white colour, then
            // joined to the name with one space.
            class_5250 icon = class_2561.method_43470("\uE000")
                    .method_27694(style -> style.method_27704(badgeIcon).method_36139(0xFFFFFF));
            return class_2561.method_43473().method_10852(icon).method_27693(" ").method_10852(name);
        }
        return name;
    }

    static void refreshBadges()
    {
        class_310 client = class_310.method_1551();
        if (!isBadgeEnabled() || client.method_1562() == null || !NetworkSync.isConnected())
        {
            // The set and the fingerprint are cleared only when method_1562 returns null; when
            // badges are off or NetworkSync is disconnected, the last set stays in place.
            if (client.method_1562() == null)
            {
                badgeUuids.clear();
                lastPlayerList = "";
            }
            return;
        }
        long now = System.currentTimeMillis();
        if (now < nextUpdateTime)
        {
            return;
        }
        // The TreeSet sorts the IDs, so the fingerprint does not depend on list order; it keeps
        // the first 200 IDs met in iteration order.
        Set<String> playerIds = new TreeSet<>();
        for (class_640 player : client.method_1562().method_2880())
        {
            playerIds.add(player.method_2966().id().toString());
            if (playerIds.size() >= 200)
            {
                break;
            }
        }
        String fingerprint = String.join(",", playerIds);
        // An unchanged list is resent only 60 seconds after the last send, because nextUpdateTime
        // is that send plus 5000 and adding 55000 gives 60000. For example, after a send at t=0,
        // an unchanged list at t=30000 returns here, and at t=60000 it is sent again.
        if (fingerprint.equals(lastPlayerList) && now < nextUpdateTime + 55_000L)
        {
            return;
        }
        lastPlayerList = fingerprint;
        nextUpdateTime = now + 5_000L;
        JsonArray array = new JsonArray();
        playerIds.forEach(array::add);
        NetworkSync.sendPlayers(array);
    }

    static void applyBadges(JsonArray badges)
    {
        // The new set is built first, so entries that fail to parse are dropped without touching
        // badgeUuids.
        Set<UUID> visible = ConcurrentHashMap.newKeySet();
        for (JsonElement entry : badges)
        {
            try
            {
                visible.add(UUID.fromString(entry.getAsString()));
            }
            catch (IllegalArgumentException ignored)
            {
                // Skip entries that are not valid UUIDs.
            }
        }
        badgeUuids.clear();
        badgeUuids.addAll(visible);
    }
}
