/*
 * Holds the one emote being edited and the session around it. open starts a new session: it stores
 * the emote and the after-save callback, bumps revision, and clears saved and error. buildState
 * sends the revision with the emote's JSON and the editor's options. apply acts only when the
 * incoming revision equals the current one, so a cancel or save from an earlier session is
 * ignored.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

/**
 * The feature behind the full-screen emote editor.
 * State and actions are namespaced by an edit revision so replies from a previous
 * edit session can never apply to a newly opened one.
 */
public class EmoteEditorFeature implements WebSection {

    private @Nullable Animation emote;
    private Consumer<Animation> callback = animation -> {};
    /**
     * Incremented by every open; the page sends it back with each action.
     */
    private int revision;
    /**
     * Blocks a second save within the same session.
     */
    private boolean saved;
    private String error = "";

    public void open(Animation animation, Consumer<Animation> afterSave) {
        emote = animation;
        callback = afterSave;
        revision += 1;
        saved = false;
        error = "";
    }

    @Override
    public String getId() {
        return "emote-editor";
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        JsonObject state = new JsonObject();
        state.addProperty("revision", revision);
        state.addProperty("saved", saved);
        state.addProperty("error", error);
        if (emote != null) {
            state.add("def", emote.toJson());
        }
        state.addProperty("skin", LocalSkinUpdater.getSkinPath());
        state.addProperty("slim", LocalSkinUpdater.isSlim());
        state.addProperty("maxEffects", 32);

        JsonArray sounds = new JsonArray();
        for (String sound : HitEffects.EFFECT_TYPES) {
            sounds.add(sound);
        }
        state.add("sounds", sounds);
        return state;
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        // Drops actions when no emote is open, the revision field is missing, or the revision is
        // stale. For example, after two opens the revision is 2, and a reply carrying 1 does
        // nothing.
        if (emote == null || !data.has("revision") || data.get("revision").getAsInt() != revision) return;
        if (action.equals("cancel")) {
            emote = null;
            callback = animation -> {};
            // With emote now null, every later action for this session stops at the first check.
            return;
        }
        if (!action.equals("save") || saved) return;

        try {
            // Works on a copy of the page's object and sets the id to the edited emote's id,
            // whatever id the page sent.
            JsonObject definition = data.getAsJsonObject("def").deepCopy();
            definition.addProperty("id", emote.id);
            Animation result = Animation.parse(definition, true);
            // A blank name becomes "My Emote"; any other name is trimmed.
            result.name = result.name.isBlank() ? "My Emote" : result.name.trim();
            EmoteManager.saveEmote(result);
            // The callback runs only after saveEmote returns, and saved is set last, so a failure
            // before that point leaves saved false and allows another try.
            callback.accept(result);
            emote = result;
            saved = true;
            error = "";
        } catch (RuntimeException e) {
            // Any RuntimeException from parsing, saving or the callback becomes one generic
            // message, which buildState sends.
            error = "Could not save this emote. Check its values and try again.";
        }
        // The refresh runs after both success and failure, so the page sees either saved or error.
        factory.refresh();
    }
}
