/*
 * Draws a voice chat HUD panel and holds the voice and streaming settings as public fields. The
 * module is hidden, enabled by default, starts with its background off, and is visible only while
 * VoiceChat.active is set. Each render writes a header with the chat mode, the local mute or
 * deafen mark and a live viewer count. It then draws one row per connected roster member, or the
 * local player when the roster is empty and showSelf is set. Any status message follows, and
 * finally width and height are set from what was drawn.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class VoiceChatModule extends HudModule {

    public final ButtonSetting micSettingsButton = addButton("mic_settings", "Microphone",
            "Mic settings & test",
            () -> client.method_1507(ScreenFactory.micScreen(client.field_1755)));

    /**
     * Both device fields stay out of the settings list because their visibility condition is
     * always false.
     */
    public final TextSetting micDeviceSetting = (TextSetting) addKeySetting("mic_device", "Microphone Device", "", 200).visibleWhen((BooleanSupplier) () -> false);
    public final TextSetting outputDeviceSetting = (TextSetting) addKeySetting("output_device", "Output Device", "", 200).visibleWhen((BooleanSupplier) () -> false);
    public final ChoiceSetting activationMode = addModeSetting("mode", "Activation", "Voice Activation", "Voice Activation", "Push to Talk");
    public final MouseBindSetting pushToTalkKey = addIntSetting("ptt_key", "Push to Talk Key", 66);
    public final MouseBindSetting muteKey = addIntSetting("mute_key", "Mute Key", 77);
    public final MouseBindSetting deafenKey = addIntSetting("deafen_key", "Deafen Key", -1);
    public final SliderSetting voiceThreshold = addDoubleSetting("threshold", "Voice Activation Level", -42.0, -70.0, -10.0, 1, " dB");
    public final SliderSetting micVolume = addDoubleSetting("mic_volume", "Microphone Volume", 100.0, 0.0, 300.0, 5, "%");
    public final SliderSetting outputVolume = addDoubleSetting("output_volume", "Voice Volume", 100.0, 0.0, 300.0, 5, "%");
    public final ChoiceSetting voiceQuality = addModeSetting("quality", "Voice Quality", "High", "Normal", "High", "Studio");
    public final ChoiceSetting streamResolution = addModeSetting("stream_resolution", "Stream Resolution", "720p", "480p", "720p", "1080p");
    public final SliderSetting streamFps = addDoubleSetting("stream_fps", "Stream FPS", 15, 5, 30, 1, " fps");
    public final SliderSetting streamQuality = addDoubleSetting("stream_quality", "Stream Image Quality", 70, 30, 95, 5, "%");

    private final BooleanSetting onlySpeaking = addBooleanSetting("only_speaking", "Only Show Speaking Players", false);
    private final ColorSetting speakingColor = addColorSetting("speaking_color", "Speaking Color", 0xFF3BA55C);

    public VoiceChatModule() {
        super("party_voice", "Voice Chat",
                "Party voice, calls and streaming over the Useless Network - works on every server",
                () -> class_1802.field_39057, 0.005, 0.30, Category.UTILITY);
        this.hidden = true;
        this.backgroundSetting.setValue(false);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    public boolean isPushToTalk() {
        return this.activationMode.getValue().equals("Push to Talk");
    }

    @Override
    public boolean isVisible() {
        return VoiceChat.active;
    }

    @Override
    public void render(class_332 context, boolean showSelf) {
        boolean call = VoiceChat.mode == VoiceChat.ChatMode.CALL;
        // Deafened takes precedence over muted in the header.
        String state = (call ? "» Call" : "» Party Voice")
                + (VoiceChat.deafened ? " §c(deafened)" : (VoiceChat.muted ? " §c(muted)" : ""));
        if (ScreenStream.streaming) {
            int viewers = ScreenStream.countViewers();
            state += " §c● LIVE§7 " + viewers + (viewers == 1 ? " viewer" : " viewers");
        }
        context.method_51433(client.field_1772, state, 0, 0, 0xFFB9BBBE, textShadowSetting.getValue2());
        // Panel width starts at the header text width, at least 80, and grows with each row; 26 is
        // added at the end for the face column and padding.
        int w = Math.max(80, client.field_1772.method_1727(state));
        int y = 12;

        // An empty roster shows the local player instead, with no speaking, muted or live marks,
        // but only when showSelf is set.
        List<NetworkSync.Friend> roster = VoiceChat.getRoster();
        if (roster.isEmpty()) {
            if (showSelf) {
                renderPlayerRow(context, client.method_1548().method_44717(), client.method_1548().method_1676(),
                        false, false, false, y);
                y += 18;
            }
        } else {
            for (NetworkSync.Friend f : roster) {
                NetworkSync.VoiceState voice = NetworkSync.getVoiceState(f.uuid());
                // Members with no voice state, members not connected, and silent members while
                // Only Show Speaking is on get no row and add no width.
                if (voice == null || !voice.connected()) continue;
                boolean speaking = VoiceChat.isSpeaking(f.uuid());
                if (onlySpeaking.getValue2() && !speaking) continue;
                String cap = f.name() + (voice.deafened() ? " §c(deaf)" : (voice.muted() ? " §c(muted)" : ""));
                renderPlayerRow(context, f.uuid(), cap, speaking,
                        voice.muted() || voice.deafened(), voice.streaming(), y);
                // A streaming row counts 30 px more for the LIVE badge, matching the pill width in
                // renderPlayerRow.
                w = Math.max(w, client.field_1772.method_1727(cap) + (voice.streaming() ? 30 : 0));
                // Rows are 16 px tall with a 2 px gap, starting at y 12 below the header.
                y += 18;
            }
        }

        if (VoiceChat.statusMessage != null) {
            context.method_51433(client.field_1772, "§c" + VoiceChat.statusMessage, 0, y + 2,
                    0xFFFFFFFF, textShadowSetting.getValue2());
            w = Math.max(w, client.field_1772.method_1727(VoiceChat.statusMessage));
            y += 14;
        }
        // With only the header drawn, y is 12, so the height is raised to 16.
        this.width = w + 26;
        this.height = Math.max(16, y);
    }

    /**
     * Draws one 16 px row at y. It has an optional background pill as wide as the caption plus 26
     * (plus 30 when streaming), a highlight square behind the face while speaking, the face at x
     * 2, the caption at x 20, and a LIVE badge after the caption.
     */
    private void renderPlayerRow(class_332 context, UUID uuid, String caption,
                                 boolean speaking, boolean mutedOrDeaf, boolean streaming, int y) {
        int textWidth = client.field_1772.method_1727(caption);
        if (backgroundSetting.getValue2())
            DrawUtil.fillRoundedRect(context, 0, y, textWidth + 26 + (streaming ? 30 : 0), 16,
                    3, backgroundColorSetting.getValue2());
        if (speaking)
            DrawUtil.fillRoundedRect(context, 0, y, 16, 16, 3, speakingColor.getValue2());

        PlayerFaces.drawPlayerFace(context, uuid, 2, y + 2, 12);
        // Speaking wins over muted or deafened for the caption colour; other rows use the HUD text
        // colour.
        context.method_51433(client.field_1772, caption, 20, y + 4,
                speaking ? 0xFFFFFFFF : (mutedOrDeaf ? 0xFF8A94A8 : textColorSetting.getValue2()),
                textShadowSetting.getValue2());
        if (streaming) {
            DrawUtil.fillRoundedRect(context, 24 + textWidth, y + 3, 26, 10, 3, 0xFFE5484D);
            context.method_51433(client.field_1772, "LIVE", 26 + textWidth, y + 4, 0xFFFFFFFF, false);
        }
    }
}
