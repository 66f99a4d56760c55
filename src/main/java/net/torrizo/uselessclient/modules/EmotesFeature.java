/*
 * Serves the emotes web page. buildState lists every emote with its length in seconds, music info
 * and a trimmed definition, plus the skin, the selection, a timed status message, whether play is
 * possible, and EmotesModule's slots and three key binds. apply finds the target emote from the
 * request's id, or from the stored selection when no id is sent, then runs one of the select,
 * play, stop, slot, listen, create or edit, share, import, delete or music actions. selectedEmote
 * and status live on the instance between builds, and a status is shown for six seconds after it
 * is set.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.class_310;

/**
 * The feature behind the web emotes page: the emote list, slot bindings,
 * selection and the playback start action.
 */
public class EmotesFeature implements WebSection {

    private String selectedEmote = "";
    private String status = "";
    /**
     * Epoch milliseconds after which status is no longer sent.
     */
    private long statusUntil;

    @Override
    public String getId() {
        return "emotes";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    private void setStatus(String message, ScreenFactory factory) {
        this.status = message;
        // A message set at time t is shown until t + 6000 ms; the refresh sends it to the page at
        // once.
        this.statusUntil = System.currentTimeMillis() + 6_000;
        factory.refresh();
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        EmotesModule module = ModuleManager.getModule(EmotesModule.class);
        JsonObject root = new JsonObject();

        JsonArray emotes = new JsonArray();
        for (Animation animation : EmoteManager.getAllEmotes()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", animation.id);
            entry.addProperty("name", animation.name);
            entry.addProperty("custom", animation.custom);
            entry.addProperty("loop", animation.loop);
            // length is divided by 20.0, so a length of 40 is reported as 2.0 seconds.
            entry.addProperty("seconds", animation.length / 20.0);
            entry.addProperty("hasMusic", EmoteMusic.resolveMusic(animation) != null);
            entry.addProperty("music", EmoteMusic.musicName(animation));
            JsonObject def = animation.toJson();
            // Music and effects are removed from this list copy of the definition; hasMusic and
            // music carry the music info instead.
            def.remove("music");
            def.remove("effects");
            entry.add("def", def);
            emotes.add(entry);
        }
        root.add("emotes", emotes);
        root.addProperty("skin", LocalSkinUpdater.getSkinPath());
        root.addProperty("slim", LocalSkinUpdater.isSlim());
        root.addProperty("selected", selectedEmote);
        // Once the window has passed, status is sent as empty, though the field itself keeps its
        // text.
        root.addProperty("status", System.currentTimeMillis() < statusUntil ? status : "");

        // Play needs field_1724 to be non-null and the module to be present and active; apply's
        // play case repeats the same test.
        boolean canPlay = class_310.method_1551().field_1724 != null && module != null && module.isActive();
        root.addProperty("canPlay", canPlay);
        root.addProperty("playing", EmoteManager.isPlayingEmote());

        JsonArray slots = new JsonArray();
        JsonArray keys = new JsonArray();
        if (module != null) {
            module.getSlots().forEach(slots::add);
            // The binds are listed in the same order that the listen case searches them.
            for (MouseBindSetting bind : new MouseBindSetting[]{module.wheelKey, module.menuKey, module.joinKey}) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", bind.key);
                entry.addProperty("name", bind.label);
                entry.addProperty("display", bind.getDisplayName());
                keys.add(entry);
            }
        }
        root.add("slots", slots);
        root.add("keys", keys);
        return root;
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        class_310 minecraft = class_310.method_1551();
        EmotesModule module = ModuleManager.getModule(EmotesModule.class);
        // An explicit id wins over the stored selection; chosen is null when neither names a known
        // emote.
        Animation chosen = EmoteManager.findEmote(
                data.has("id") ? data.get("id").getAsString() : selectedEmote);

        switch (action) {
            // An unknown id clears the selection to an empty string.
            case "select" -> selectedEmote = chosen == null ? "" : chosen.id;
            case "play" -> {
                if (chosen != null && minecraft.field_1724 != null && module != null && module.isActive()) {
                    // method_1507(null) is called before the emote starts.
                    minecraft.method_1507(null);
                    EmoteManager.startEmote(chosen);
                }
            }
            case "stop" -> EmoteManager.stopEmote();
            case "slot", "clearSlot" -> {
                int index = data.get("slot").getAsInt();
                // Indices outside 0 to 7 are ignored.
                if (module == null || index < 0 || index >= 8) return;
                // Assigning needs a resolved emote, while clearing writes an empty string and
                // works without one; "slot" with no emote does nothing.
                if (chosen != null || action.equals("clearSlot")) {
                    module.setSlot(index, action.equals("clearSlot") ? "" : chosen.id);
                }
            }
            case "listen" -> {
                if (module == null) return;
                String key = data.get("key").getAsString();
                for (MouseBindSetting bind : new MouseBindSetting[]{module.wheelKey, module.menuKey, module.joinKey}) {
                    // Each bind whose key matches the requested key gets a listen request.
                    if (bind.key.equals(key)) factory.listenForBind(module, bind);
                }
            }
            case "create", "edit" -> {
                if (action.equals("edit") && chosen == null) return;
                // Editing a non-custom emote works on a copy with a new id.
                boolean copy = action.equals("create") || !chosen.custom;
                // A copy gets a fresh id and the name with " Copy" appended, so "Wave" becomes
                // "Wave Copy"; a custom emote is edited under its own id and name.
                Animation draft = action.equals("create")
                        ? new Animation(EmoteManager.newEmoteId(), "My Emote", true, 40, false)
                        : chosen.copyWithId(copy ? EmoteManager.newEmoteId() : chosen.id,
                        copy ? chosen.name + " Copy" : chosen.name);
                // After a save, the editor's callback selects the saved emote and refreshes this
                // page.
                ScreenFactory.openEmoteEditorFeature(draft, saved -> {
                    selectedEmote = saved.id;
                    factory.refresh();
                });
            }
            case "share" -> {
                // Copy this emote as a text code the player can send to a friend.
                if (chosen != null && chosen.custom) {
                    minecraft.field_1774.method_1455(EmoteManager.encodeEmote(chosen));
                    setStatus("Emote code copied — send it to a friend", factory);
                }
            }
            case "import" -> {
                // Read an emote code straight from the player's clipboard.
                Animation imported = EmoteManager.decodeEmote(minecraft.field_1774.method_1460());
                // A null result from decodeEmote becomes a status hint, and nothing is saved.
                if (imported == null) {
                    setStatus("Copy an emote code first, then click Import", factory);
                    return;
                }
                EmoteManager.saveEmote(imported);
                selectedEmote = imported.id;
                setStatus("Imported " + imported.name, factory);
            }
            case "delete" -> {
                // Remove the emote and free any slots bound to it.
                if (chosen == null || !chosen.custom) return;
                if (module != null) {
                    for (int index = 0; index < 8; index++) {
                        // Each of the eight slots that names this emote is set to empty before the
                        // emote is deleted.
                        if (module.getSlots().get(index).equals(chosen.id)) module.setSlot(index, "");
                    }
                }
                EmoteManager.deleteEmote(chosen);
                // The selection is cleared only if it pointed at the deleted emote.
                if (selectedEmote.equals(chosen.id)) selectedEmote = "";
            }
            case "music" -> {
                if (chosen == null) return;
                // Works as a toggle: existing music is removed; otherwise a file picker is opened.
                if (EmoteMusic.resolveMusic(chosen) != null) {
                    EmoteMusic.clearMusic(chosen);
                    setStatus("Music removed", factory);
                } else {
                    setStatus("Pick a song (mp3, ogg, wav …) — max ~3 minutes", factory);
                    // The hint is set before the picker opens, and the picker's own messages
                    // replace it later through the same setStatus.
                    EmoteMusic.pickMusicFile(chosen, message -> setStatus(message, factory));
                }
            }
            default -> {
            }
        }
    }
}
