/*
 * Draws extra floating labels above nearby players: an optional ping readout, a totem-pop count
 * read from CombatTracker, and a chat bubble that fades out after a configurable delay. addBubble
 * stores the latest message per player UUID in a map, and render reads and expires those entries
 * every frame, so bubbles exist only in memory. onTick polls the toggle key to flip nametagsHidden
 * and clears CombatTracker's pop counts whenever the client's world object changes.
 */
package net.torrizo.uselessclient.modules;

import java.util.Map;
import java.util.OptionalDouble;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_640;

public class NametagsModule extends Module implements WorldRenderDispatcher.WorldRenderable {
    public final BooleanSetting showOwnNametag = addBooleanSetting("own", "Nametag in Perspective", true);
    private final BooleanSetting includePing = addBooleanSetting("ping", "Include Ping", false);
    private final BooleanSetting showTotemPops = addBooleanSetting("totem_pops", "Show Totem Pops", false);
    private final BooleanSetting chatBubbles = addBooleanSetting("bubbles", "Chat Bubbles", true);
    private final SliderSetting maxBubbleChars = addDoubleSetting("bubble_chars", "Max Chat Bubbles Characters", 60, 10, 120, 5)
            .visibleWhen(chatBubbles::getValue);
    private final SliderSetting bubbleFadeDelay = addDoubleSettingWithTooltip("bubble_delay", "Bubble Fade-Out Delay", 6, 2, 20, 1, "s")
            .visibleWhen(chatBubbles::getValue);
    private final MouseBindSetting toggleKey = addIntSetting("toggle", "Toggle Nametags", -1);

    /**
     * Flipped each time the toggle key reports a click in onTick; this class only writes it.
     */
    public boolean nametagsHidden;

    /**
     * Last seen client.field_1687 reference, compared by identity in onTick to detect a world
     * change; only identity matters, so it is typed as Object.
     */
    private Object lastLevel;

    record ChatBubble(String text, long timestamp) {}

    /**
     * Holds one bubble per player UUID, so a new message replaces that player's previous one. The
     * concurrent map lets addBubble put entries and render remove expired ones without external
     * locking.
     */
    private final Map<UUID, ChatBubble> activeBubbles = new ConcurrentHashMap<>();

    public NametagsModule() {
        super("nametags", "Nametags", "Modify nametag mechanics", () -> class_1802.field_8448, Category.VISUAL);
    }

    @Override
    public void onTick() {
        if (toggleKey.consumeClick()) nametagsHidden = !nametagsHidden;
        // On the first tick lastLevel is null, so any loaded world counts as a change. Clearing
        // here stops pop counts from one world showing up in the next.
        if (client.field_1687 != lastLevel) {
            lastLevel = client.field_1687;
            CombatTracker.totemPops.clear();
        }
    }

    public void addBubble(UUID uuid, String message) {
        // Ignored unless the module is active and bubbles are enabled. Longer messages are cut to
        // exactly the limit plus "...": with the default 60, a 75-character message becomes its
        // first 60 characters followed by the ellipsis.
        if (!isActive() || !chatBubbles.getValue()) return;
        String display = message.length() > maxBubbleChars.getIntValue()
                ? message.substring(0, maxBubbleChars.getIntValue()) + "..."
                : message;
        // The timestamp is the bubble's birth time, and render measures the bubble's age and fade
        // from it.
        activeBubbles.put(uuid, new ChatBubble(display, System.currentTimeMillis()));
    }

    /**
     * For each player, builds an anchor from f and the player's two sets of coordinates, with y
     * raised by method_17682. Labels stack above it at fixed offsets: ping at +0.25, totem pops at
     * +0.25 or +0.5 depending on whether ping is shown, and the bubble at +0.85.
     */
    @Override public void render(float f) {
        long now = System.currentTimeMillis();
        for (class_1657 player : client.field_1687.method_18456()) {
            if (player == client.field_1724 && client.field_1690.method_31044().method_31034()) continue;
            // Players for which method_5767 is true, or that are more than 48 from the local
            // player by method_5739, get no labels at all.
            if (player.method_5767() || player.method_5739(client.field_1724) > 48f) continue;
            var pos = new class_243(
                    class_3532.method_16436(f, player.field_6014, player.method_23317()),
                    class_3532.method_16436(f, player.field_6036, player.method_23318()) + player.method_17682(),
                    class_3532.method_16436(f, player.field_5969, player.method_23321()));
            if (includePing.getValue() && client.method_1562() != null) {
                class_640 entry = client.method_1562().method_2871(player.method_5667());
                if (entry != null) {
                    int ping = entry.method_2959();
                    // Under 60 ms is green, 60 to 149 is yellow, and 150 and above is red; for
                    // example, 120 ms is drawn yellow.
                    int pingColor = ping < 60 ? 0xFF55FF55 : ping < 150 ? 0xFFFFFF55 : 0xFFFF5555;
                    class_12180.method_75551(ping + "ms", pos.method_1031(0, 0.25, 0),
                            new class_12187.class_12188(pingColor, 0.24f, OptionalDouble.empty()));
                }
            }
            // When the setting is off the lookup is skipped and pops stays null; a player with no
            // entry also gives null, and in both cases no label is drawn.
            Integer pops = showTotemPops.getValue() ? CombatTracker.totemPops.get(player.method_5667()) : null;
            if (pops != null && pops > 0) {
                // The word is singular for one pop and plural otherwise, e.g. "-3 Totems". The
                // label moves up a step when the ping line is shown so the two don't overlap.
                class_12180.method_75551("-" + pops + " Totem" + (pops > 1 ? "s" : ""),
                        pos.method_1031(0, includePing.getValue() ? 0.5 : 0.25, 0),
                        new class_12187.class_12188(0xFFFFD24A, 0.24f, OptionalDouble.empty()));
            }
            ChatBubble bubble = activeBubbles.get(player.method_5667());
            if (bubble != null) {
                long age = now - bubble.timestamp();
                long duration = (long)(bubbleFadeDelay.getValue() * 1000);
                // A bubble older than the delay is removed and the loop moves on to the next
                // player. In its last 500 ms the alpha falls linearly from 255 to 0. With the
                // default 6 s delay, at an age of 5750 ms the alpha is (int)(255*250/500) = 127.
                // That alpha goes into the top byte over white RGB.
                if (age > duration) { activeBubbles.remove(player.method_5667()); continue; }
                int bubbleAlpha = age > duration - 500 ? (int)(255 * (duration - age) / 500f) : 255;
                class_12180.method_75551(bubble.text(), pos.method_1031(0, 0.85, 0),
                        new class_12187.class_12188((bubbleAlpha << 24) | 0xFFFFFF, 0.3f, OptionalDouble.empty()));
            }
        }
    }
}
