/*
 * Runs the client half of a chat with a server-side assistant. Each user message is paired with a
 * text context of modules and settings, sent through NetworkSync, and matched to its reply by
 * request id. A reply may carry a JSON list of actions, which applyActions turns into module
 * toggles or setting changes. It records the prior state of every touched module for undo and
 * saves. The chat log, the pending flag and the undo snapshot are static state shared by all
 * callers. The expected order is sendMessage, then checkTimeout polled while waiting, then
 * handleReply when the server answers, with undo optional afterwards.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;

import org.jspecify.annotations.Nullable;

/**
 * Client side of the AI assistant. The local part (building the prompt with the settings of the relevant modules,
 * applying suggested settings) runs here, the reply itself comes from the server.
 */
public final class AssistantChat {

    /** A chat turn: who wrote, the text shown, succeeded actions. */
    public record ChatMessage(boolean fromUser, String text, List<String> actions) {}

    /**
     * Every turn shown in the chat, in order; being copy-on-write, iterating it while a turn is
     * appended does not throw.
     */
    public static final List<ChatMessage> messages = new CopyOnWriteArrayList<>();
    /**
     * True from the moment a request is sent until the matching reply is handled or checkTimeout
     * gives up; while set, sendMessage drops new input.
     */
    public static volatile boolean awaitingReply;

    /** Snapshot taken before the last apply, for undo. Key = moduleId (video settings: {@code "video"}). */
    private static @Nullable Map<String, JsonObject> undoSnapshot;

    /**
     * Incremented once per sent request, so request ids run a1, a2, a3 and so on.
     */
    private static int requestCounter;
    /**
     * Id of the newest request; handleReply drops any reply whose id differs.
     */
    private static @Nullable String pendingRequestId;
    /**
     * Wall-clock send time that checkTimeout measures against.
     */
    private static long requestStartedMillis;

    private AssistantChat() {}

    /** Modules the assistant neither lists nor changes. */
    private static final Set<String> hiddenModuleIds = Set.of("client");

    /**
     * German keywords from the chat message and their English counterpart - matching works on the English names
     * of the modules and settings, any word that starts with such a keyword also adds its counterpart (a {@code sicht}
     * also pulls in the {@code fov} settings).
     */
    private static final Map<String, String> keywordTranslations = Map.ofEntries(
            Map.entry("fadenkreuz", "crosshair"), Map.entry("feuer", "fire"), Map.entry("schild", "shield"),
            Map.entry("musik", "music"), Map.entry("helligkeit", "brightness"), Map.entry("nebel", "fog"),
            Map.entry("partikel", "particle"), Map.entry("freunde", "social"), Map.entry("mikro", "voice"),
            Map.entry("sprach", "voice"), Map.entry("ruestung", "armor"), Map.entry("r\u00fcstung", "armor"),
            Map.entry("trefferfarbe", "hit color"), Map.entry("treffer", "hit"), Map.entry("animation", "animation"),
            Map.entry("sicht", "fov"), Map.entry("tasten", "keystrokes"), Map.entry("koordinaten", "coordinates"),
            Map.entry("uhr", "time"), Map.entry("kosmetik", "cosmetic"), Map.entry("umhang", "cape"),
            Map.entry("aura", "aura"), Map.entry("bewegungsunschaerfe", "motion blur"), Map.entry("unschaerfe", "blur"),
            Map.entry("farbe", "color"), Map.entry("sound", "sound"), Map.entry("ton", "sound"),
            Map.entry("effekt", "effect"), Map.entry("trank", "potion"), Map.entry("zoom", "zoom"),
            Map.entry("emote", "emote"), Map.entry("hitbox", "hitbox"), Map.entry("brennen", "burning"),
            Map.entry("totem", "totem"), Map.entry("chat", "chat"));

    /**
     * Only these four setting kinds are listed in the prompt or changed by an action; any other
     * kind is skipped in both places.
     */
    private static boolean isSupportedSetting(Setting<?> setting) {
        return setting instanceof BooleanSetting || setting instanceof SliderSetting
                || setting instanceof ChoiceSetting || setting instanceof ColorSetting;
    }

    /**
     * Colors print as six hex digits with the alpha byte masked off, e.g. 0xFFFF8800 becomes
     * "#FF8800"; sliders use their own display text and everything else its string form.
     */
    private static String formatSettingValue(Setting<?> setting) {
        if (setting instanceof ColorSetting colorSetting) {
            return String.format("#%06X", colorSetting.getValue().intValue() & 0xFFFFFF);
        }
        if (setting instanceof SliderSetting slider) return slider.getDisplayValue();
        return String.valueOf(setting.getValue());
    }

    /**
     * Builds the prompt context: the video performance report, one line per module (incl. status) and the settings
     * of up to 25 modules relevant for the message (name, description or setting label matches).
     */
    static String buildPrompt(String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        Set<String> keywords = new HashSet<>();
        // Words are split on anything that is neither a letter nor a digit, and words under three
        // characters are dropped. Each remaining word is a keyword, plus the English counterpart
        // of every German key it starts with: "trefferfarbe" yields "trefferfarbe", "hit color"
        // and "hit", since it starts with both "trefferfarbe" and "treffer".
        for (String word : lower.split("[^\\p{L}0-9]+")) {
            if (word.length() < 3) continue;
            keywords.add(word);
            keywordTranslations.forEach((german, english) -> {
                if (word.startsWith(german)) keywords.add(english);
            });
        }

        StringBuilder modules = new StringBuilder("MODULES (id | name | on/off | description):\n");
        List<Module> relevant = new ArrayList<>();
        for (Module module : ModuleManager.getModules()) {
            // Hidden modules appear neither in the module list nor among the relevant ones.
            if (hiddenModuleIds.contains(module.moduleId)) continue;
            modules.append(module.moduleId).append(" | ").append(module.displayName)
                    .append(" | ").append(module.isActive() ? "on" : "off")
                    .append(" | ").append(module.description).append('\n');
            // Matching is plain substring search, so a keyword also hits inside longer words, and
            // a translated phrase such as "hit color" only hits where that exact phrase occurs.
            String haystack = (module.moduleId + " " + module.displayName + " " + module.description).toLowerCase(Locale.ROOT);
            boolean matches = keywords.stream().anyMatch(haystack::contains);
            // When name and description did not match, the labels of the supported settings are
            // tried; once one matches, the remaining settings are skipped.
            for (Setting<?> setting : module.getSettings()) {
                if (matches || !isSupportedSetting(setting)) continue;
                if (keywords.stream().anyMatch(keyword -> setting.label.toLowerCase(Locale.ROOT).contains(keyword))) {
                    matches = true;
                }
            }
            if (matches) relevant.add(module);
        }

        StringBuilder settings = new StringBuilder("SETTINGS (module.setting type=current [range or options]):\n");
        // Only the first 25 relevant modules, in ModuleManager order, get their settings listed,
        // while every non-hidden module still appears in the module list above.
        for (Module module : relevant.size() > 25 ? relevant.subList(0, 25) : relevant) {
            for (Setting<?> setting : module.getSettings()) {
                if (!isSupportedSetting(setting)) continue;
                // The default arm only ever sees a ColorSetting, because the filter just above
                // lets no other kind through.
                String type = switch (setting) {
                    case BooleanSetting booleanSetting -> "bool";
                    case SliderSetting sliderSetting -> "number";
                    case ChoiceSetting choiceSetting -> "mode";
                    default -> "color";
                };
                settings.append(module.moduleId).append('.').append(setting.key)
                        .append(' ').append(type).append('=').append(formatSettingValue(setting));
                if (setting instanceof SliderSetting slider) {
                    settings.append(" range=").append(slider.min).append("..").append(slider.max);
                } else if (setting instanceof ChoiceSetting choice) {
                    settings.append(" options=").append(String.join(",", choice.options));
                }
                settings.append("  (").append(setting.label).append(")\n");
            }
        }
        // With no relevant module the settings section would be just its header, so this note is
        // appended instead.
        if (relevant.isEmpty()) {
            settings.append("(no module matched the request by name - if you need settings, ask the player which mod they mean)\n");
        }

        // The final context is the performance report, then the module list, then the settings
        // section.
        return VideoSettings.performanceReport() + '\n' + modules + '\n' + settings;
    }

    /**
     * Sends a message to the assistant. Ignored while a reply is pending; without a connection only an error reply
     * is added.
     */
    public static void sendMessage(String text) {
        // Whitespace-only text trims to empty and is ignored like an empty message.
        String message = text.trim();
        if (message.isEmpty() || awaitingReply) return;

        // The user turn is recorded before the connection check, so it stays in the log even when
        // the only answer is the offline notice.
        messages.add(new ChatMessage(true, message, List.of()));
        if (!NetworkSync.isConnected()) {
            messages.add(new ChatMessage(false, "I need the Useless Network - it's not connected right now.", List.of()));
            return;
        }

        // Up to six earlier turns as history; the message just added is sent separately.
        JsonArray history = new JsonArray();
        // The sublist ends just before the newest entry: with ten messages it spans indices 3 to
        // 8, and with only the new message it is empty.
        for (ChatMessage turn : messages.subList(Math.max(0, messages.size() - 7), messages.size() - 1)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("role", turn.fromUser() ? "user" : "assistant");
            entry.addProperty("content", turn.text());
            history.add(entry);
        }

        // The id is stored before sending because handleReply compares every reply against it; the
        // start time feeds checkTimeout.
        pendingRequestId = "a" + (++requestCounter);
        requestStartedMillis = System.currentTimeMillis();
        awaitingReply = true;
        NetworkSync.sendRequest(pendingRequestId, message, buildPrompt(message), history);
    }

    /** Cancels after 45s so the chat doesn't get stuck if the server doesn't answer. */
    public static void checkTimeout() {
        // Must be polled to have any effect; it fires at most once per request because it clears
        // awaitingReply, but it leaves pendingRequestId unchanged, so a late reply with that id is
        // still accepted while no newer request exists.
        if (awaitingReply && System.currentTimeMillis() - requestStartedMillis > 45_000L) {
            awaitingReply = false;
            messages.add(new ChatMessage(false, "No answer from the server - please try again.", List.of()));
        }
    }

    /** Handles a server reply on the client thread; applies the actions and adds the answer bubble. */
    public static void handleReply(String requestId, String reply, JsonArray actions) {
        class_310.method_1551().execute(() -> {
            if (!requestId.equals(pendingRequestId)) return; // reply to an older request
            awaitingReply = false;
            // Actions are applied before the bubble is created so the bubble can list the changes
            // that took effect.
            List<String> applied = applyActions(actions);
            messages.add(new ChatMessage(false, reply, applied));
        });
    }

    /**
     * Malformed entries and unknown modules are skipped; the returned list holds one line per
     * change that took effect, in action order.
     */
    private static List<String> applyActions(JsonArray actions) {
        List<String> descriptions = new ArrayList<>();
        // Maps each touched module id, or "video", to its state before this batch; putIfAbsent
        // keeps only the earliest snapshot, so two changes to one module still undo back to the
        // state before the first.
        Map<String, JsonObject> touched = new LinkedHashMap<>();
        for (JsonElement element : actions) {
            if (!element.isJsonObject()) continue;
            JsonObject action = element.getAsJsonObject();
            String op = str(action, "op");
            String moduleId = str(action, "module");

            // "video" actions go to VideoSettings and only "set" does anything there. A fresh
            // snapshot is taken before each attempt but kept only when applySetting returns a
            // non-null description.
            if (moduleId.equals("video")) {
                if (op.equals("set")) {
                    JsonObject before = VideoSettings.toJson();
                    String description = VideoSettings.applySetting(str(action, "setting"), str(action, "value"));
                    if (description != null) {
                        touched.putIfAbsent("video", before);
                        descriptions.add(description);
                    }
                }
                continue;
            }

            Module module = ModuleManager.getModules().stream()
                    .filter(candidate -> candidate.moduleId.equals(moduleId)).findFirst().orElse(null);
            // Hidden modules stay unchanged even when the reply names them.
            if (module == null || hiddenModuleIds.contains(module.moduleId)) continue;
            // The snapshot is taken before the switch, so the module counts as touched even when
            // its op is unknown or its value is rejected.
            touched.putIfAbsent(module.moduleId, module.toJson());

            switch (op) {
                case "enable" -> { module.setEnabled(true); descriptions.add("\u2714 " + module.displayName + " on"); }
                case "disable" -> { module.setEnabled(false); descriptions.add("\u2716 " + module.displayName + " off"); }
                case "set" -> {
                    String key = str(action, "setting");
                    Setting<?> setting = module.getSettings().stream().filter(candidate -> candidate.key.equals(key)).findFirst().orElse(null);
                    // Key lookup is exact; a missing key, an unsupported kind or a value that
                    // applySettingValue rejects adds no description.
                    if (setting != null && isSupportedSetting(setting) && applySettingValue(setting, str(action, "value"))) {
                        descriptions.add("\u2022 " + module.displayName + ": " + setting.label + " = " + formatSettingValue(setting));
                    }
                }
                default -> {} // unknown operations are ignored
            }
        }
        // A batch that touched nothing leaves the previous undo snapshot in place and skips the
        // save; otherwise this batch's snapshot replaces any earlier one.
        if (!touched.isEmpty()) {
            undoSnapshot = touched;
            Settings.save();
        }
        return descriptions;
    }

    /**
     * Missing members and non-primitive ones (objects, arrays, JSON null) come back as an empty
     * string instead of throwing.
     */
    private static String str(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive()
                ? object.get(key).getAsString().trim() : "";
    }

    /** Parses and applies a value tolerantly - returns false if the value does not fit the setting. */
    private static boolean applySettingValue(Setting<?> setting, String rawValue) {
        String value = rawValue.toLowerCase(Locale.ROOT);
        try {
            switch (setting) {
                case BooleanSetting b -> {
                    // Booleans accept English and German words plus 1 and 0; anything else is
                    // rejected without touching the setting.
                    boolean on = value.equals("true") || value.equals("on") || value.equals("an") || value.equals("1") || value.equals("yes") || value.equals("ja");
                    boolean off = value.equals("false") || value.equals("off") || value.equals("aus") || value.equals("0") || value.equals("no") || value.equals("nein");
                    if (!on && !off) return false;
                    b.setValue(on);
                    return true;
                }
                case SliderSetting slider -> {
                    // A comma becomes a decimal point and everything except digits, dots and minus
                    // signs is dropped, so "1,5x" parses as 1.5. With range 0..2, "5" is clamped
                    // and stored as 2. If no digits remain, parsing throws and the catch returns
                    // false.
                    double number = Double.parseDouble(value.replace(',', '.').replaceAll("[^0-9.\\-]", ""));
                    slider.setValue(Math.max(slider.min, Math.min(slider.max, number)));
                    return true;
                }
                case ChoiceSetting choice -> {
                    // Matching ignores case against the raw text, and the option's own spelling is
                    // stored, so "FAST" selects an option written "Fast".
                    String match = Arrays.stream(choice.options)
                            .filter(option -> option.equalsIgnoreCase(rawValue)).findFirst().orElse(null);
                    if (match == null) return false;
                    choice.setValue(match);
                    return true;
                }
                case ColorSetting color -> {
                    // Exactly six hex digits are accepted once '#' is removed, and alpha is forced
                    // opaque: "#ff8800" is stored as 0xFFFF8800.
                    String hex = rawValue.replace("#", "").trim();
                    if (!hex.matches("[0-9a-fA-F]{6}")) return false;
                    color.setValue(0xFF000000 | Integer.parseInt(hex, 16));
                    return true;
                }
                default -> { return false; }
            }
        } catch (RuntimeException e) {
            return false; // unparseable value
        }
    }

    /**
     * True from an applied batch that touched something until undo runs.
     */
    public static boolean canUndo() {
        return undoSnapshot != null;
    }

    /** Restores the snapshot taken before the last applied assistant actions. */
    public static void undo() {
        if (undoSnapshot == null) return;
        for (Map.Entry<String, JsonObject> snapshot : undoSnapshot.entrySet()) {
            if (snapshot.getKey().equals("video")) {
                VideoSettings.applyJson(snapshot.getValue());
            } else {
                // A module id that no longer exists among the modules is skipped silently.
                ModuleManager.getModules().stream()
                        .filter(candidate -> candidate.moduleId.equals(snapshot.getKey())).findFirst()
                        .ifPresent(module -> module.fromJson(snapshot.getValue()));
            }
        }
        // Clearing the snapshot makes undo one-shot: a second call does nothing until another
        // batch is applied.
        undoSnapshot = null;
        Settings.save();
        messages.add(new ChatMessage(false, "Undone - your previous settings are back.", List.of()));
    }
}
