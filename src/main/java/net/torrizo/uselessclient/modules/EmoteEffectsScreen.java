/*
 * Lists and edits the effects of an Animation at a single tick fixed when the editor opens this
 * screen. Type buttons append a JSON effect stamped with that tick and the current colour preset,
 * re-sort the list by tick and select the new entry; the colour, sound and aura controls then
 * rewrite properties of the selected object in place. Buttons are rebuilt from current state for
 * every frame and every click, so drawing and hit-testing share buildButtons, while the effect
 * rows share rowY. Done only returns to the parent; nothing is saved here.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/**
 * Effect placement for emotes: pick an effect type and it is added at the
 * editor's current tick.
 */
public class EmoteEffectsScreen extends class_437 {

    /**
     * Each preset holds a label, a primary and a secondary colour as "#rrggbb"; the list swatch
     * parses the primary after dropping the '#'.
     */
    private static final String[][] COLOR_PRESETS = {
            {"Red", "#ff1e1e", "#ff8a1f"},
            {"Blue", "#2f7bff", "#7fe3ff"},
            {"Gold", "#ffcc1f", "#fff1a0"},
            {"Purple", "#9b3bff", "#ff5cf0"},
            {"Green", "#2cff5a", "#c8ff7a"},
            {"White", "#ffffff", "#b9d8ff"},
            {"Black", "#1a0a12", "#ff1e3c"}
    };

    private final class_437 parent;
    private final Animation emote;
    /**
     * Every new effect and the "End aura here" button use this tick.
     */
    private final int tick;
    private int selectedColor = 0;
    /**
     * Index into HitEffects.EFFECT_TYPES, advanced with wrap-around by the sound button.
     */
    private int soundIndex = 0;
    /**
     * Points at the object stored in emote.effects, so property edits change the stored effect
     * directly; null means no selection.
     */
    private @Nullable JsonObject selectedEffect;
    private String status = "";

    public EmoteEffectsScreen(class_437 parent, Animation emote, int tick) {
        super(class_2561.method_43470("Emote Effects"));
        this.parent = parent;
        this.emote = emote;
        this.tick = tick;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private int panelX() {
        return Math.max(8, this.field_22789 / 2 - 200);
    }

    private int panelWidth() {
        return Math.min(400, this.field_22789 - 16);
    }

    record EffectButton(String label, int x, int y, int width, boolean highlighted, Runnable action) {}

    private JsonObject addEffect(String type) {
        // At 32 effects a detached object is returned and nothing is added or selected; the button
        // lambda ignores the return value.
        if (emote.effects.size() >= 32) {
            status = "Max 32 effects";
            return new JsonObject();
        }
        JsonObject effect = new JsonObject();
        effect.addProperty("t", tick);
        effect.addProperty("type", type);
        effect.addProperty("color", COLOR_PRESETS[selectedColor][1]);
        effect.addProperty("color2", COLOR_PRESETS[selectedColor][2]);
        switch (type) {
            // Aura lasts to the emote's current end, sound takes the selected sound, shake gets
            // strength 1, and burst and lightning carry only tick, type and colours.
            case "aura" -> effect.addProperty("until", emote.length);
            case "sound" -> effect.addProperty("sound", HitEffects.EFFECT_TYPES[soundIndex]);
            case "shake" -> effect.addProperty("strength", 1);
            default -> {
            }
        }
        emote.effects.add(effect);
        // Keeping the list sorted by "t" also orders the rows, so a new effect can appear above
        // older ones.
        emote.effects.sort((a, b) -> Float.compare(a.get("t").getAsFloat(), b.get("t").getAsFloat()));
        selectedEffect = effect;
        status = "Added " + type + " at " + String.format(Locale.ROOT, "%.2fs", tick / 20f);
        return effect;
    }

    private List<EffectButton> buildButtons() {
        int left = panelX();
        int width = panelWidth();
        int x = left + 10;
        int w = width - 20;
        List<EffectButton> buttons = new ArrayList<>();

        // Type buttons
        String[] types = {"aura", "burst", "lightning", "shake", "sound"};
        String[] typeLabels = {"Aura", "Burst", "Lightning", "Shake", "Sound"};
        // Five type buttons share four 4 px gaps: with w = 380 each is 72 px wide.
        int bw = (w - 16) / 5;
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            buttons.add(new EffectButton(typeLabels[i], x + i * (bw + 4), 36, bw, false, () -> addEffect(type)));
        }

        // Color presets
        int cw = (w - 24) / 7;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            final int index = i;
            buttons.add(new EffectButton(COLOR_PRESETS[i][0], x + i * (cw + 4), 58, cw, i == selectedColor, () -> {
                selectedColor = index;
                // Picking a colour also recolours the selected effect; every effect added here has
                // a "color".
                if (selectedEffect != null && selectedEffect.has("color")) {
                    selectedEffect.addProperty("color", COLOR_PRESETS[index][1]);
                    selectedEffect.addProperty("color2", COLOR_PRESETS[index][2]);
                }
            }));
        }

        // Sound picker
        buttons.add(new EffectButton("Sound: " + HitEffects.EFFECT_TYPES[soundIndex].replace('_', ' '),
                x, 80, 110, false, () -> {
            soundIndex = (soundIndex + 1) % HitEffects.EFFECT_TYPES.length;
            // Cycling only rewrites the selected effect when it is a sound effect, but the new
            // index always applies to later additions.
            if (selectedEffect != null && "sound".equals(selectedEffect.get("type").getAsString())) {
                selectedEffect.addProperty("sound", HitEffects.EFFECT_TYPES[soundIndex]);
            }
        }));

        // Selected-effect controls
        if (selectedEffect != null && "aura".equals(selectedEffect.get("type").getAsString())) {
            JsonObject fx = selectedEffect;
            boolean sparks = fx.has("sparks") && fx.get("sparks").getAsBoolean();
            buttons.add(new EffectButton(sparks ? "Sparks: On" : "Sparks: Off", x + 114, 80, 72, sparks,
                    () -> fx.addProperty("sparks", !sparks)));
            buttons.add(new EffectButton("End aura here", x + 190, 80, 84, false, () -> {
                // An aura ends at the current tick but at least one tick after it starts: with t
                // 40 and tick 30, until becomes 41.
                fx.addProperty("until", Math.max(fx.get("t").getAsInt() + 1, tick));
                status = "Aura ends at " + String.format(Locale.ROOT, "%.2fs", tick / 20f);
            }));
        }
        if (selectedEffect != null) {
            JsonObject fx = selectedEffect;
            // Removes the selected object from the list and clears the selection so later buttons
            // no longer refer to it.
            buttons.add(new EffectButton("✖ Delete", x + w - 60, 80, 60, false, () -> {
                emote.effects.remove(fx);
                selectedEffect = null;
            }));
        }

        buttons.add(new EffectButton("Done", panelX() + panelWidth() - 82, this.field_22790 - 32, 72, true, this::method_25419));
        return buttons;
    }

    private int rowY(int index) {
        // Rows are 15 px apart starting at y 106, below the button rows at 36, 58 and 80.
        return 106 + index * 15;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        int left = panelX();
        int width = panelWidth();
        DrawUtil.fillRoundedRect(ctx, left, 8, width, this.field_22790 - 16, 6, 0xD80B0E15);
        DrawUtil.drawString(ctx, "EFFECTS · " + emote.name, left + 12, 18, 0xFFF5F7FB);
        String tickLabel = "added at " + String.format(Locale.ROOT, "%.2fs", tick / 20f) + " (move the playhead in the editor)";
        DrawUtil.drawString(ctx, this.field_22793.method_27523(tickLabel, width - 140),
                left + width - 12 - Math.min(this.field_22793.method_1727(tickLabel), width - 140), 18, 0xFF5E6779);

        for (EffectButton button : buildButtons()) {
            boolean hover = DrawUtil.isInside(mouseX, mouseY, button.x(), button.y(), button.width(), 18);
            // Done is always drawn blue like a highlighted button, and hover replaces every
            // background with the same colour.
            int bg = button.highlighted() ? 0xFF3B82F6 : (button.label().equals("Done") ? 0xFF3B82F6 : 0xFF1B2130);
            if (hover) bg = 0xF01B2130;
            DrawUtil.fillRoundedRect(ctx, button.x(), button.y(), button.width(), 18, 4, bg);
            DrawUtil.drawCenteredString(ctx, this.field_22793.method_27523(button.label(), button.width() - 4),
                    button.x() + button.width() / 2, button.y() + 5, 0xFFF5F7FB);
        }

        // Effect list
        int listBottom = this.field_22790 - 40;
        // Only rows that fit between y 106 and 40 px above the bottom are drawn, but at least one.
        int maxRows = Math.max(1, (listBottom - 106) / 15);
        for (int i = 0; i < Math.min(maxRows, emote.effects.size()); i++) {
            JsonObject fx = emote.effects.get(i);
            int ry = rowY(i);
            boolean selected = fx == selectedEffect;
            boolean hover = DrawUtil.isInside(mouseX, mouseY, left + 10, ry, width - 20, 14);
            DrawUtil.fillRoundedRect(ctx, left + 10, ry, width - 20, 14, 3, selected ? 0xFF3B82F6 : (hover ? 0xF01B2130 : 0xE0131722));
            String type = fx.get("type").getAsString();
            StringBuilder label = new StringBuilder(String.format(Locale.ROOT, "%5.2fs  %s",
                    fx.get("t").getAsFloat() / 20f, type));
            if (type.equals("aura")) {
                label.append(String.format(Locale.ROOT, " → %.2fs", (fx.has("until") ? fx.get("until").getAsFloat() : emote.length) / 20f));
                if (fx.has("sparks") && fx.get("sparks").getAsBoolean()) label.append(" + sparks");
            }
            if (fx.has("sound")) label.append("  ").append(fx.get("sound").getAsString());
            DrawUtil.drawString(ctx, label.toString(), left + 16, ry + 3, 0xFFF5F7FB);
            if (fx.has("color")) {
                // Swatch from the saved effect color
                int swatch = 0xFF000000 | Integer.parseInt(fx.get("color").getAsString().substring(1), 16);
                DrawUtil.fillRoundedRect(ctx, left + width - 26, ry + 3, 8, 8, 2, swatch);
            }
        }
        if (emote.effects.isEmpty()) {
            DrawUtil.drawString(ctx, "No effects yet - set the playhead in the editor, then add one above.",
                    left + 12, 110, 0xFF5E6779);
        }
        if (!status.isEmpty()) {
            DrawUtil.drawString(ctx, status, left + 12, this.field_22790 - 27, 0xFF9AA3B5);
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick ) {
        double mx = event.comp_4798(), my = event.comp_4799();
        for (EffectButton button : buildButtons()) {
            if (DrawUtil.isInside(mx, my, button.x(), button.y(), button.width(), 18)) {
                button.action().run();
                return true;
            }
        }
        for (int i = 0; i < emote.effects.size(); i++) {
            if (DrawUtil.isInside(mx, my, panelX() + 10, rowY(i), panelWidth() - 20, 14)) {
                // Clicking the selected row again clears the selection; any other row becomes
                // selected.
                selectedEffect = emote.effects.get(i) == selectedEffect ? null : emote.effects.get(i);
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }
}
