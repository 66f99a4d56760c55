package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.torrizo.uselessclient.UselessClient;

/**
 * Toggle for Replay Mod's recording.
 *
 * <ul>
 *   <li><b>Off:</b> stores the current recording settings, switches recording off for
 *       server + singleplayer and ends a recording that is already running.</li>
 *   <li><b>On:</b> restores the stored settings (both on if none were stored), so recording
 *       starts again the next time you join a world.</li>
 * </ul>
 *
 * <p>A running recording is ended on the network thread by removing the recorder from the
 * channel pipeline and calling its channelInactive, as if the connection had closed.
 */
public class ReplayModToggle extends Module {

    // Original recording settings, kept here while recording is switched off
    private static final Path configFile =
            FabricLoader.getInstance().getConfigDir().resolve("uselessclient-replaymod-off.json");

    public ReplayModToggle() {
        super("replaymod_toggle", "Replay Mod",
                "Turns Replay Mod's recording on/off without restarting. Replay Mod stays loaded.",
                () -> class_1802.field_8449, Category.UTILITY);
        hidden = true;
        // Once the client has started, apply the module's current state to Replay Mod
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Runs once at startup: inactive re-applies the off settings, while active with no
            // stored file changes nothing.
            if (isActive()) onEnable();
            else onDisable();
        });
    }

    @Override
    public boolean isDefaultEnabled() {
        return false;
    }

    @Override
    protected void onEnable() {
        try {
            if (Files.isRegularFile(configFile)) {
                JsonObject saved = JsonParser.parseString(
                        Files.readString(configFile, StandardCharsets.UTF_8)).getAsJsonObject();
                // A missing key counts as true; a non-boolean value throws, is logged below and
                // leaves the file for the next try.
                setSetting("RECORD_SERVER", !saved.has("server") || saved.get("server").getAsBoolean());
                setSetting("RECORD_SINGLEPLAYER", !saved.has("single") || saved.get("single").getAsBoolean());
                saveSettings();
                // Deleted only after the restored settings were saved, so any earlier failure
                // keeps the originals for a retry.
                Files.delete(configFile); // nothing left to restore
                sendMessage("Replay Mod recording is on again - it starts the next time you join a world.");
            }
        } catch (Throwable e) {
            UselessClient.LOGGER.warn("Replay Mod toggle: could not turn recording back on", e);
        }
    }

    @Override
    protected void onDisable() {
        try {
            // The stored file also marks "recording is off": onEnable restores only when it
            // exists, and a second disable keeps the first stored values.
            if (!Files.isRegularFile(configFile)) {
                // Only store the settings if none are stored yet, so the original ones are not lost
                JsonObject stored = new JsonObject();
                stored.addProperty("server", isSettingEnabled("RECORD_SERVER"));
                stored.addProperty("single", isSettingEnabled("RECORD_SINGLEPLAYER"));
                // Written before any setting changes, so if writing fails the settings stay
                // untouched.
                Files.writeString(configFile, stored.toString(), StandardCharsets.UTF_8);
            }
            // Write the settings first - this already protects the next world - and only
            // then touch the live recording, which only *might* be running
            setSetting("RECORD_SERVER", false);
            setSetting("RECORD_SINGLEPLAYER", false);
            saveSettings();
            // True means the finish was queued, not completed; the queued task may still find the
            // recording already over.
            if (finishRecording()) {
                sendMessage("Replay Mod recording stopped - the replay is being saved.");
            }
        } catch (Throwable e) {
            UselessClient.LOGGER.warn("Replay Mod toggle: could not turn recording off", e);
        }
    }

    private void sendMessage(String message) {
        if (client.field_1724 != null) {
            client.field_1705.method_1743().method_1812(class_2561.method_43470("§9[Useless] §f" + message));
        }
    }

    // --- Replay Mod access, all by reflection ---

    private static Object getSettingsRegistry() throws ReflectiveOperationException {
        // Every lookup is repeated per call; without these classes Class.forName throws, and
        // onEnable/onDisable catch and log it.
        Class<?> coreClass = Class.forName("com.replaymod.core.ReplayMod");
        Object core = coreClass.getField("instance").get(null);
        return coreClass.getMethod("getSettingsRegistry").invoke(core);
    }

    private static Object getSettingKey(String fieldName) throws ReflectiveOperationException {
        return Class.forName("com.replaymod.recording.Setting").getField(fieldName).get(null);
    }

    private static Class<?> getSettingKeyClass() throws ClassNotFoundException {
        return Class.forName("com.replaymod.core.SettingsRegistry$SettingKey");
    }

    private static boolean isSettingEnabled(String fieldName) throws ReflectiveOperationException {
        Object registry = getSettingsRegistry();
        // A null or non-Boolean result counts as off.
        return Boolean.TRUE.equals(registry.getClass().getMethod("get", getSettingKeyClass())
                .invoke(registry, getSettingKey(fieldName)));
    }

    private static void setSetting(String fieldName, boolean value) throws ReflectiveOperationException {
        Object registry = getSettingsRegistry();
        registry.getClass().getMethod("set", getSettingKeyClass(), Object.class)
                .invoke(registry, getSettingKey(fieldName), value);
    }

    private static void saveSettings() throws ReflectiveOperationException {
        Object registry = getSettingsRegistry();
        registry.getClass().getMethod("save").invoke(registry);
    }

    /** @return whether a running recording was found and is being finished */
    private static boolean finishRecording() throws ReflectiveOperationException {
        Class<?> recordingClass = Class.forName("com.replaymod.recording.ReplayModRecording");
        Object replayModRecording = recordingClass.getField("instance").get(null);
        if (replayModRecording == null) return false; // recording module not available

        Object connectionEventHandler = recordingClass.getMethod("getConnectionEventHandler")
                .invoke(replayModRecording);
        Object packetHandler = connectionEventHandler == null ? null
                : connectionEventHandler.getClass().getMethod("getPacketListener")
                        .invoke(connectionEventHandler); // null = nothing recording
        // Null, or anything not a Netty ChannelHandler, means there is nothing to finish.
        if (!(packetHandler instanceof ChannelHandler handler)) return false;

        // getDeclaredField searches only the handler's runtime class, not its superclasses.
        Field channelField = packetHandler.getClass().getDeclaredField("channel");
        channelField.setAccessible(true);
        Channel channel = (Channel) channelField.get(packetHandler);
        Method channelInactive = packetHandler.getClass().getMethod(
                "channelInactive", ChannelHandlerContext.class);

        // On the channel's event loop: take the recorder out of the pipeline, then let it
        // finish as if the connection had closed, with a null context
        channel.eventLoop().execute(() -> {
            try {
                // A missing context means the handler has already left the pipeline, so the
                // recording has ended and must not be finished a second time.
                if (channel.pipeline().context(handler) == null) return; // clip already finished
                // Removed before channelInactive, so no further packets reach a recorder that is
                // finishing.
                channel.pipeline().remove(handler);
                if (channel.pipeline().get("replay_recorder_decoded") != null) {
                    channel.pipeline().remove("replay_recorder_decoded");
                }
                // The cast passes one null argument; an uncast null would be read as a null
                // argument array, meaning zero arguments, and invoke would reject it.
                channelInactive.invoke(packetHandler, (Object) null);
                UselessClient.LOGGER.info("Replay Mod toggle: recording finished early");
            } catch (Throwable e) {
                UselessClient.LOGGER.warn("Replay Mod toggle: could not finish the recording", e);
            }
        });
        return true;
    }
}
