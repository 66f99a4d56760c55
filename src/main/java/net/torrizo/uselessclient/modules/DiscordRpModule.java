/*
 * Keeps a Discord Rich Presence activity in step with the game and maps four binds to Discord
 * screen and call actions. Each tick it first reconnects through DiscordRpc if needed, then
 * handles clicked binds, then builds a header and a details line from the enabled switches. The
 * pair is pushed only while connected and only when it differs from the last pushed pair, with
 * lastState carrying that memory between ticks.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import org.lwjgl.glfw.GLFW;

/**
 * Discord Rich Presence and Discord call controls.
 */
public class DiscordRpModule extends Module {
    /**
     * Trimmed before it is passed to DiscordRpc.connect, so spaces typed around the ID are
     * dropped.
     */
    public final TextSetting appId = addKeySetting("app_id", "Discord Application ID", "YOUR_DISCORD_APP_ID", 24);

    private final BooleanSetting showServer = addBooleanSetting("show_server", "Show Server", true);
    private final BooleanSetting showWorld = addBooleanSetting("show_world", "Show Singleplayer World", true);
    private final BooleanSetting showDimension = addBooleanSetting("show_dimension", "Show Dimension", false);
    private final BooleanSetting showBiome = addBooleanSetting("show_biome", "Show Biome", false);
    private final BooleanSetting showRiding = addBooleanSetting("show_riding", "Show Riding", false);
    private final BooleanSetting showVersion = addBooleanSetting("show_version", "Show Version", true);

    private final MouseBindSetting openKey = addIntSetting("open_key", "Open Discord", GLFW.GLFW_KEY_J);
    private final MouseBindSetting muteKey = addIntSetting("mute_key", "Toggle Mute", GLFW.GLFW_KEY_UNKNOWN);
    private final MouseBindSetting deafenKey = addIntSetting("deaf_key", "Toggle Deafen", GLFW.GLFW_KEY_UNKNOWN);
    private final MouseBindSetting leaveKey = addIntSetting("leave_key", "Leave Call", GLFW.GLFW_KEY_UNKNOWN);

    /**
     * Starts at zero, so the first tick always passes the 15 second check and connects at once.
     */
    private long lastUpdate;
    private String lastState = "";
    /**
     * Taken once, in seconds, when the module is built and sent with every activity, so the
     * elapsed timer does not restart when the text changes or after a reconnect.
     */
    private final long startTime = System.currentTimeMillis() / 1000L;

    @Override
    public boolean isDefaultEnabled() { return true; }

    public DiscordRpModule() {
        super("discordrp", "Discord", "Share your status and join Discord calls from Minecraft", () -> class_1802.field_8075, Category.UTILITY);
        hidden = true;
    }

    @Override
    protected void onDisable() {
        DiscordRpc.disconnect();
    }

    @Override
    public void onTick() {
        // Retry the connection at most every 15 seconds
        if (!DiscordRpc.connected && System.currentTimeMillis() - lastUpdate > 15000) {
            lastUpdate = System.currentTimeMillis();
            DiscordRpc.connect(appId.getValue().trim());
            // Clearing lastState makes the current activity get pushed again after a reconnect,
            // even if it has not changed.
            lastState = "";
        }

        if (openKey.consumeClick()) {
            client.method_1507(ScreenFactory.discordScreen(null));
        }
        if (muteKey.consumeClick()) {
            DiscordRpc.setMuted(!DiscordRpc.muted);
        }
        if (deafenKey.consumeClick()) {
            DiscordRpc.setDeafened(!DiscordRpc.deafened);
        }
        // The click is consumed even when no channel is selected, because consumeClick runs first.
        if (leaveKey.consumeClick() && DiscordRpc.selectedChannel != null) {
            DiscordRpc.leaveChannel();
        }

        // Multiplayer wins: method_1558() is checked before method_1576(), and the menu text is
        // used only when both are null.
        String header;
        if (client.method_1558() != null) {
            header = showServer.getValue() ? "Playing on " + client.method_1558().field_3761 : "Playing Multiplayer";
        } else if (client.method_1576() != null) {
            header = showWorld.getValue() ? "Singleplayer: " + client.method_1576().method_27728().method_150() : "Playing Singleplayer";
        } else {
            header = "In the Main Menu";
        }

        StringBuilder description = new StringBuilder();
        // Dimension, biome and riding need both field_1724 and field_1687; each later segment gets
        // " · " only when the builder already holds text, so no separator leads.
        if (client.field_1724 != null && client.field_1687 != null) {
            if (showDimension.getValue()) {
                description.append(formatName(client.field_1687.method_27983().method_29177().method_12832()));
            }
            if (showBiome.getValue()) {
                client.field_1687.method_23753(client.field_1724.method_24515()).method_40230().ifPresent(key ->
                    description.append(description.isEmpty() ? "" : " · ").append(formatName(key.method_29177().method_12832())));
            }
            if (showRiding.getValue() && client.field_1724.method_5854() != null) {
                description.append(description.isEmpty() ? "" : " · ").append("Riding ").append(client.field_1724.method_5854().method_5477().getString());
            }
        }
        if (showVersion.getValue()) {
            description.append(description.isEmpty() ? "" : " · ").append("Minecraft 1.21.11");
        }

        // With nothing appended, details falls back to "Useless Client" instead of an empty line.
        String details = description.isEmpty() ? "Useless Client" : description.toString();
        // Only push the activity when it actually changed
        String state = header + "|" + details;
        if (DiscordRpc.connected && !state.equals(lastState)) {
            lastState = state;
            DiscordRpc.setActivity(header, details, startTime);
        }
    }

    /**
     * Turns a snake_case id into capitalised words: "the_nether" becomes "The Nether"; empty parts
     * from doubled underscores are skipped, the trailing space is trimmed, and an empty id gives
     * "".
     */
    private static String formatName(String id) {
        StringBuilder builder = new StringBuilder();
        for (String part : id.split("_")) {
            if (!part.isEmpty()) {
                builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
            }
        }
        return builder.toString().trim();
    }
}
