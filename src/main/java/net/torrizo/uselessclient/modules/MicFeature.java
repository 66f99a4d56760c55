/*
 * Exposes the voice-chat microphone and output settings, plus live mic-test readings, as JSON for
 * the "mic" section, and applies edits sent from it. The settings live on the VoiceChatModule
 * fetched from ModuleManager, and both JSON building and edits go through it. The device name
 * lists are filled only by the "open" action and are reused by later builds. "open" starts MicTest
 * and sets testing. onSync, which "leave" also calls, then ends the test once, saves the settings
 * and restarts VoiceChat.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class MicFeature implements WebSection {

    /**
     * True from "open" until onSync, which makes onSync act only once per opening.
     */
    private boolean testing;
    /**
     * Empty until "open" queries AudioDevices, so builds before that report empty "mics" and
     * "outs" arrays.
     */
    private List<String> micNames = List.of();
    private List<String> outNames = List.of();

    @Override
    public String getId() {
        return "mic";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public int getPollInterval() {
        return 3;
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        VoiceChatModule module = ModuleManager.getModule(VoiceChatModule.class);
        JsonObject state = new JsonObject();
        // Without the module, the page receives an empty object.
        if (module == null) return state;
        state.addProperty("mic", module.micDeviceSetting.getValue());
        state.addProperty("out", module.outputDeviceSetting.getValue());
        state.add("mics", toJsonArray(micNames));
        state.add("outs", toJsonArray(outNames));
        state.addProperty("ptt", module.isPushToTalk());
        state.addProperty("pttKey", module.pushToTalkKey.getDisplayName());
        state.addProperty("threshold", module.voiceThreshold.getValue());
        state.addProperty("thresholdMin", module.voiceThreshold.min);
        state.addProperty("thresholdMax", module.voiceThreshold.max);
        state.addProperty("volume", module.micVolume.getValue());
        state.addProperty("volumeMax", module.micVolume.max);
        state.addProperty("level", MicTest.level);
        state.addProperty("peak", MicTest.peak);
        // With push-to-talk, talking means the key is held. Otherwise it means the test level is
        // above voiceThreshold.getFloatValue().
        state.addProperty("talking", module.isPushToTalk()
                ? module.pushToTalkKey.isPressed()
                : MicTest.level > module.voiceThreshold.getFloatValue());
        state.addProperty("hearSelf", MicTest.monitorEnabled);
        state.addProperty("testing", testing);
        state.addProperty("error", MicTest.statusMessage);
        return state;
    }

    private static JsonArray toJsonArray(List<String> names) {
        JsonArray array = new JsonArray();
        names.forEach(array::add);
        return array;
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        VoiceChatModule module = ModuleManager.getModule(VoiceChatModule.class);
        switch (action) {
            case "open" -> {
                micNames = AudioDevices.listCaptureDevices(VoiceChat.AUDIO_FORMAT);
                outNames = AudioDevices.listPlaybackDevices(VoiceChat.AUDIO_FORMAT);
                MicTest.start(module);
                testing = true;
            }
            case "mic" -> {
                module.micDeviceSetting.setValue(data.get("value").getAsString());
                // Restarts the mic test after the new device is stored.
                MicTest.start(module);
            }
            case "out" -> {
                module.outputDeviceSetting.setValue(data.get("value").getAsString());
                MicTest.start(module);
            }
            // Stores one of two mode strings chosen by the boolean "ptt" flag.
            case "mode" -> module.activationMode.setValue(data.get("ptt").getAsBoolean() ? "Push to Talk" : "Voice Activation");
            // Clamped into [min, max]. For example, with min 0 and max 1, a sent value of 1.4 is
            // stored as 1.
            case "threshold" -> module.voiceThreshold.setValue(Math.max(module.voiceThreshold.min, Math.min(module.voiceThreshold.max, data.get("value").getAsDouble())));
            case "volume" -> module.micVolume.setValue(Math.max(module.micVolume.min, Math.min(module.micVolume.max, data.get("value").getAsDouble())));
            // Toggles the flag; any sent value is not read.
            case "hearSelf" -> MicTest.monitorEnabled = !MicTest.monitorEnabled;
            case "leave" -> onSync();
            default -> {}
        }
    }

    @Override
    public void onSync() {
        // The guard makes repeated calls no-ops, so a "leave" followed by another sync does not
        // stop, save or restart twice.
        if (!testing) return;
        testing = false;
        MicTest.stop();
        Settings.save();
        VoiceChat.restart();
    }
}
