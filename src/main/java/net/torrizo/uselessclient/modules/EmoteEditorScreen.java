/*
 * Edits an Animation's per-part keyframe tracks interactively: the render pass advances the
 * playhead and draws a preview model, a part selector, three axis sliders, a timeline with
 * keyframe and effect markers, and a button row, while the mouse and key handlers change the
 * selected part, the playhead and the keyframes. Layout is recomputed from the current screen size
 * on every call, so drawing and click hit-testing share the same helpers and constants and must
 * stay in step. Mouse-down records a dragTarget that later drag events reuse until release clears
 * it. Edits go straight into the passed Animation; Save writes it through EmoteManager, calls
 * onSave and returns to the parent, while Cancel only returns.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class EmoteEditorScreen extends class_437 {

    // Part button labels, in the order of Animation.BODY_PARTS
    private static final String[] PART_NAMES = {"Head", "Body", "Right Arm", "Left Arm",
            "Right Leg", "Left Leg", "Whole Body"};
    /**
     * Slider labels for ordinary parts; which set is shown follows isRootSelected, the same test
     * that picks the axis ranges.
     */
    private static final String[] ROTATION_LABELS = {"Pitch", "Yaw", "Roll"};
    /**
     * Labels for the "root" track, whose axes use the narrower per-axis ranges in axisMin/axisMax
     * instead of ±180.
     */
    private static final String[] ROOT_LABELS = {"Height", "Turn", "Lean"};

    /**
     * Screen shown again by method_25419, which both Cancel and Save end in.
     */
    private final class_437 parent;
    /**
     * Runs only after EmoteManager.saveEmote, just before the editor switches back to the parent.
     */
    private final Consumer<Animation> onSave;
    /**
     * Edited in place: tracks maps a part key to a list of {tick, a0, a1, a2} arrays kept sorted
     * by tick, and effects holds JSON objects with at least "t" and "type".
     */
    private final Animation emote;
    /**
     * Only changes the caption under the preview.
     */
    private final boolean newEmote;

    /**
     * Index shared by PART_NAMES and Animation.BODY_PARTS; 2 lands on "Right Arm" in PART_NAMES.
     */
    private int selectedPart = 2; // right arm by default

    // Playback
    private float playhead;
    /**
     * While true, each render recomputes playhead from elapsed time instead of keeping the stored
     * value.
     */
    private boolean playing;
    /**
     * Time at which tick 0 would have played; every resume re-derives it from the current
     * playhead, so playback continues from where it stopped instead of jumping.
     */
    private long playStartNanos;

    // UI state
    private int dragTarget = -1; // -1 none, 0-2 sliders, 10 = timeline scrub, 20 = preview spin
    /**
     * While true, key and character input go to the name and the playback shortcuts are skipped.
     */
    private boolean editingName;
    /**
     * Preview rotation in degrees, kept inside (-360, 360) by the modulo in the drag handler.
     */
    private float spin;

    private static final int PAD = 16;
    private static final int PART_ROW_Y = 38;
    private static final int AXIS_ROW_Y = 82;
    private static final int ACTION_ROW_Y = 138;
    /**
     * Controls begin 170 px into the panel but are 178 px narrower than it, leaving an 8 px right
     * margin.
     */
    private static final int CONTROLS_OFFSET = 178;

    public EmoteEditorScreen(EmotesScreen parent, Animation emote, boolean newEmote) {
        // The parent's selectEmote becomes the save callback, so a saved emote is selected when
        // the list reappears.
        this(parent, emote, newEmote, parent::selectEmote);
    }

    /**
     * @param onSave called after Save succeeds
     */
    public EmoteEditorScreen(class_437 parent, Animation emote, boolean newEmote, Consumer<Animation> onSave) {
        super(class_2561.method_43470("Emote Editor"));
        this.onSave = onSave;
        this.parent = parent;
        this.emote = emote;
        this.newEmote = newEmote;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private String selectedKey() {
        return Animation.BODY_PARTS.get(selectedPart);
    }

    private boolean isRootSelected() {
        return selectedKey().equals("root");
    }

    private float axisMin(int axis) {
        // For root the axes span height ±16, turn ±360 and lean ±90; every other part uses ±180 on
        // all three axes.
        return isRootSelected() ? new float[]{-16, -360, -90}[axis] : -180f;
    }

    private float axisMax(int axis) {
        return isRootSelected() ? new float[]{16, 360, 90}[axis] : 180f;
    }

    private int playheadTick() {
        // Keyframes are matched by rounded tick, so a playhead of 3.4 edits tick 3 and 3.5 edits
        // tick 4.
        return Math.round(this.playhead);
    }

    private float[] currentPose() {
        // A null sample falls back to zeros so sliders and new keyframes always get three values.
        float[] pose = emote.sample(selectedKey(), playhead);
        return pose != null ? pose : new float[3];
    }

    /** Sets one axis of the selected part's keyframe at the current tick, adding the keyframe if needed. */
    private void setKeyframeValue(int axis, float value) {
        // The track is created on the first edit of a part, which is what makes its chip show the
        // dot.
        List<float[]> track = emote.tracks.computeIfAbsent(selectedKey(), k -> new ArrayList<>());
        int tick = playheadTick();
        // Sampled before any key is added, so a new keyframe starts from the interpolated pose and
        // only the dragged axis changes.
        float[] pose = currentPose();
        float[] existing = null;
        // If dragging on an existing keyframe, edit it in place
        for (float[] key : track) {
            // Without a break the last key with this rounded tick wins.
            if (Math.round(key[0]) == tick) existing = key;
        }
        if (existing == null) {
            // Create a keyframe seeded with the interpolated pose so far
            existing = new float[]{tick, pose[0], pose[1], pose[2]};
            track.add(existing);
            // Appending puts the key at the end, so the track is re-sorted by tick.
            track.sort((a, b) -> Float.compare(a[0], b[0]));
        }
        // Values snap to half units: 37.3 doubles to 74.6, rounds to 75 and halves to 37.5.
        existing[axis + 1] = Math.round(value * 2) / 2f; // snap to 0.5
    }

    private void deleteKeyframe() {
        List<float[]> track = emote.tracks.get(selectedKey());
        if (track != null) {
            // Every key at this rounded tick goes; an emptied track is dropped so the part no
            // longer counts as animated.
            track.removeIf(k -> Math.round(k[0]) == playheadTick());
            if (track.isEmpty()) emote.tracks.remove(selectedKey());
        }
    }

    // -------------------------------------------------------------------------
    // Layout (responsive: the panel scales down to fit small screens)
    // -------------------------------------------------------------------------

    private int panelX() {
        // Centres a 480 px panel; on a 400 px screen 400/2-240 is -40, so the panel pins to x 8
        // and panelWidth shrinks to 384.
        return Math.max(8, this.field_22789 / 2 - 240);
    }

    private int panelWidth() {
        return Math.min(480, this.field_22789 - PAD);
    }

    private int controlsX() {
        return panelX() + 170;
    }

    private int controlsWidth() {
        return panelWidth() - CONTROLS_OFFSET;
    }

    private int timelineX() {
        // The first 46 px of the controls column stay free before the timeline track starts.
        return controlsX() + 46;
    }

    private int timelineWidth() {
        return controlsWidth() - 46;
    }

    private int availableHeight() {
        return this.field_22790 - 40;
    }

    record EditorButton(String label, int x, int y, int width, boolean highlighted, Runnable action) {}

    /**
     * Rebuilt for each frame and each click, so labels such as Loop and FX show current state and
     * hit-testing uses exactly the drawn rectangles.
     */
    private List<EditorButton> buildButtons() {
        int left = panelX();
        int right = left + panelWidth();
        List<EditorButton> buttons = new ArrayList<>();

        int ctrlX = controlsX();
        int ctrlW = controlsWidth();
        int rowY = ACTION_ROW_Y + 34;

        // Playback + keyframe ops
        buttons.add(new EditorButton(playing ? "❚❚" : "▶", ctrlX, rowY, 40, false, () -> {
            playing = !playing;
            // At playhead 40 this sets the start to now minus 2,000,000,000 ns, so the next frame
            // computes 40 again and playback resumes there.
            playStartNanos = System.nanoTime() - (long) (playhead * 50_000_000f);
        }));
        buttons.add(new EditorButton("Delete Key", ctrlX, ACTION_ROW_Y, (ctrlW - 4) / 2, false, this::deleteKeyframe));
        buttons.add(new EditorButton("Clear Part", ctrlX + (ctrlW - 4) / 2 + 4, ACTION_ROW_Y, (ctrlW - 4) / 2, false, () ->
                emote.tracks.remove(selectedKey())));

        // Length / loop / effects
        int settingsY = 16;
        // Length moves in 4-tick steps and is held between 4 and 600 ticks; the render clamp then
        // pulls the playhead inside a shortened length.
        buttons.add(new EditorButton("−", ctrlX, settingsY, 18, false, () -> emote.length = Math.max(4, emote.length - 4)));
        buttons.add(new EditorButton("+", ctrlX + 62, settingsY, 18, false, () -> emote.length = Math.min(600, emote.length + 4)));
        buttons.add(new EditorButton(emote.loop ? "Loop: On" : "Loop: Off", ctrlX + 86, settingsY, 62, false,
                () -> emote.loop = !emote.loop));
        // The label carries the effect count, and the effects screen gets the rounded playhead
        // tick plus this screen as parent so its Done returns here.
        buttons.add(new EditorButton("FX" + (emote.effects.isEmpty() ? "" : " " + emote.effects.size()),
                ctrlX + ctrlW - 40, settingsY, 40, !emote.effects.isEmpty(),
                () -> this.field_22787.method_1507(new EmoteEffectsScreen(this, emote, playheadTick()))));

        // Save / cancel
        int footerY = this.field_22790 - 32;
        buttons.add(new EditorButton("Cancel", left + 10, footerY, 72, false, this::method_25419));
        buttons.add(new EditorButton("Save", left + 88, footerY, 72, true, () -> {
            // A blank name becomes "My Emote"; any other name is stored trimmed.
            emote.name = emote.name.isBlank() ? "My Emote" : emote.name.trim();
            EmoteManager.saveEmote(emote);
            onSave.accept(emote);
            method_25419();
        }));
        return buttons;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        // Advance playback
        if (playing) {
            // Playhead is in ticks: elapsed nanoseconds over 50,000,000, i.e. 50 ms per tick,
            // matching the /20 used for the seconds labels.
            playhead = (System.nanoTime() - playStartNanos) / 50_000_000f;
            if (playhead > emote.length) {
                if (emote.loop) {
                    // Looping wraps: with length 40 a playhead of 41.3 becomes 1.3, and the start
                    // time is re-anchored so the next frame continues from 1.3.
                    playhead %= emote.length;
                    playStartNanos = System.nanoTime() - (long) (playhead * 50_000_000f);
                } else {
                    // Without loop, playback stops on the last tick.
                    playhead = emote.length;
                    playing = false;
                }
            }
        }
        // Clamped every frame, which also covers a playhead left past the end after the length was
        // shortened.
        playhead = Math.max(0f, Math.min(emote.length, playhead));

        int left = panelX();
        int top = 8;
        int width = panelWidth();
        int bottom = this.field_22790 - 8;

        // Panel
        DrawUtil.fillRoundedRect(ctx, left, top, width, bottom - top, 6, 0xD80B0E15);

        // Emote name (click to rename)
        String nameDisplay = editingName ? emote.name + (((System.currentTimeMillis() / 500) % 2 == 0) ? "_" : "") : emote.name + "  ✎";
        int nameFieldW = 150;
        DrawUtil.fillRoundedRect(ctx, left + 10, 16, nameFieldW, 18, 4, editingName ? 0xF01B2130 : 0xE0131722);
        DrawUtil.drawString(ctx, this.field_22793.method_27523(nameDisplay, nameFieldW - 10), left + 15, 21, 0xFFF5F7FB);

        // Preview viewport + posing model
        int previewTop = 40;
        // The preview box runs from y 40 to 40 px above the bottom, and the model stops 14 px
        // higher to leave room for the caption.
        int previewBottom = availableHeight() - 14;
        int previewH = availableHeight() - 40;
        DrawUtil.fillRoundedRect(ctx, left + 10, previewTop, nameFieldW, previewH, 6, 0xE0131722);
        if (this.field_22787.field_1724 != null) {
            int px = left + 10 + nameFieldW / 2;
            EmoteRenderer.renderPlayerEmote(ctx, left + 14, previewTop + 6, left + 10 + nameFieldW - 4, previewBottom,
                    Math.min(48, previewH / 3), emote, playhead, spin);
            DrawUtil.drawCenteredString(ctx, newEmote ? "new emote · drag to turn" : "drag to turn", px, previewBottom + 3, 0xFF5E6779);
        }

        // Length indicator
        DrawUtil.drawCenteredString(ctx, String.format("%.1fs", emote.length / 20f), controlsX() + 40, 21, 0xFFF5F7FB);
        DrawUtil.drawString(ctx, "Length", controlsX() + 154, 21, 0xFF5E6779);

        // Body-part selector grid (4 x 2)
        int ctrlX = controlsX();
        int ctrlW = controlsWidth();
        // Four chips per row share three 4 px gaps, hence the 12.
        int partBtnW = (ctrlW - 12) / 4;
        for (int i = 0; i < PART_NAMES.length; i++) {
            // Column i%4 and row i/4 put the seven parts four on top and three below; mouse-down
            // repeats this formula, so both must change together.
            int bx = ctrlX + (i % 4) * (partBtnW + 4);
            int by = PART_ROW_Y + (i / 4) * 20;
            boolean hasTrack = emote.tracks.containsKey(Animation.BODY_PARTS.get(i));
            boolean hover = DrawUtil.isInside(mouseX, mouseY, bx, by, partBtnW, 18);
            int bg = i == selectedPart ? 0xFF3B82F6 : (hover ? 0xF01B2130 : 0xFF1B2130);
            DrawUtil.fillRoundedRect(ctx, bx, by, partBtnW, 18, 4, bg);
            String label = PART_NAMES[i] + (hasTrack ? " •" : "");
            DrawUtil.drawCenteredString(ctx, this.field_22793.method_27523(label, partBtnW - 4), bx + partBtnW / 2, by + 5, 0xFFF5F7FB);
        }

        // Axis sliders for the selected part at the playhead
        float[] pose = currentPose();
        for (int axis = 0; axis < 3; axis++) {
            int sy = AXIS_ROW_Y + axis * 18;
            String label = (isRootSelected() ? ROOT_LABELS : ROTATION_LABELS)[axis];
            DrawUtil.drawString(ctx, label, ctrlX, sy + 3, 0xFF9AA3B5);

            int sliderX = ctrlX + 50;
            int sliderW = ctrlW - 100;
            DrawUtil.fillRoundedRect(ctx, sliderX, sy + 5, sliderW, 4, 2, 0xFF262C3A);
            // Knob position is the value's fraction of its range, e.g. root turn 90 gives
            // (90+360)/720 = 0.625, clamped so out-of-range poses pin to the ends.
            float t = (pose[axis] - axisMin(axis)) / (axisMax(axis) - axisMin(axis));
            t = Math.max(0f, Math.min(1f, t));
            int knobX = sliderX + Math.round(t * sliderW);
            DrawUtil.fillCircle(ctx, knobX, sy + 7, dragTarget == axis ? 6 : 5,
                    dragTarget == axis ? 0xFF5B9BFF : 0xFF3B82F6);

            // Root height reads in px with one decimal; every other axis reads in whole degrees.
            String value = String.format(isRootSelected() && axis == 0 ? "%.1f px" : "%.0f°", pose[axis]);
            DrawUtil.drawString(ctx, value, sliderX + sliderW + 8, sy + 3, 0xFFF5F7FB);
        }

        // Keyframe hint
        boolean onKeyframe = hasKeyframeAtPlayhead();
        String hint = onKeyframe ? "Keyframe at " + playheadTick() + " ticks" : "Moving a slider adds a keyframe here";
        DrawUtil.drawString(ctx, hint, ctrlX, AXIS_ROW_Y + 78, onKeyframe ? 0xFF7DD3FC : 0xFF5E6779);

        // Timeline
        int tlY = 198;
        int tlX = timelineX();
        int tlW = timelineWidth();
        DrawUtil.fillRoundedRect(ctx, tlX, tlY - 20, tlW, 6, 3, 0xFF262C3A);

        // Keyframe markers (all tracks; selected part highlighted)
        for (String trackKey : emote.tracks.keySet()) {
            boolean active = trackKey.equals(selectedKey());
            for (float[] key : emote.tracks.get(trackKey)) {
                // Markers sit at tick/length of the track width, so a key at tick 20 of a 40-tick
                // emote lands at the middle.
                int kx = tlX + Math.round(key[0] / emote.length * tlW);
                DrawUtil.fillRoundedRect(ctx, kx - 2, tlY - 22 + (active ? 0 : 2), 5, active ? 10 : 6, 2,
                        active ? 0xFFFFD02F : 0xFF6B7489);
            }
        }

        // Effect markers + aura duration bars
        for (JsonObject fx : emote.effects) {
            float tick = fx.get("t").getAsFloat();
            int ex = tlX + Math.round(tick / emote.length * tlW);
            if ("aura".equals(fx.get("type").getAsString())) {
                // Aura bars run from "t" to "until", or to the emote's end when absent, never
                // narrower than 2 px.
                float until = fx.has("until") ? fx.get("until").getAsFloat() : emote.length;
                int bar = Math.max(2, Math.round((until - tick) / emote.length * tlW));
                DrawUtil.fillRect(ctx, ex, tlY - 9, bar, 2, 0xFFFF3B3B);
            } else {
                DrawUtil.fillRoundedRect(ctx, ex - 2, tlY - 11, 5, 5, 2, 0xFFFF3B3B);
            }
        }
        // Playhead
        int phX = tlX + Math.round(playhead / emote.length * tlW);
        DrawUtil.fillRect(ctx, phX, tlY - 28, 1, 20, 0xFFF5F7FB);
        DrawUtil.drawString(ctx, String.format("%.2fs", playhead / 20f), tlX, tlY - 4, 0xFF9AA3B5);
        // Right-aligned by subtracting the text's measured width from the timeline's right edge.
        DrawUtil.drawString(ctx, "yellow = keyframes", tlX + tlW - this.field_22793.method_1727("yellow = keyframes"), tlY - 4, 0xFF5E6779);

        // Action buttons
        for (EditorButton button : buildButtons()) {
            boolean hover = DrawUtil.isInside(mouseX, mouseY, button.x(), button.y(), button.width(), 18);
            int bg = button.highlighted() ? 0xFF3B82F6 : 0xFF1B2130;
            if (hover) bg = button.highlighted() ? 0xFF5B9BFF : 0xF01B2130;
            DrawUtil.fillRoundedRect(ctx, button.x(), button.y(), button.width(), 18, 4, bg);
            DrawUtil.drawCenteredString(ctx, button.label(), button.x() + button.width() / 2, button.y() + 5, 0xFFF5F7FB);
        }

        // The tip is only drawn on screens taller than 250 px.
        if (this.field_22790 > 250) {
            String hint2 = "Tip: start from a built-in emote with Copy & Edit.";
            DrawUtil.drawString(ctx, hint2, controlsX(), this.field_22790 - 25, 0xFF5E6779);
        }
    }

    private boolean hasKeyframeAtPlayhead() {
        List<float[]> track = emote.tracks.get(selectedKey());
        return track != null && track.stream().anyMatch(k -> Math.round(k[0]) == playheadTick());
    }

    private boolean isOverTimeline(double mx, double my) {
        // The hit band runs from 30 to 6 px above the timeline baseline, covering the track,
        // markers and playhead.
        return DrawUtil.isInside(mx, my, timelineX(), 198 - 30, timelineWidth(), 24);
    }

    private void scrubTo(double mx) {
        double t = Math.max(0, Math.min(1, (mx - timelineX()) / timelineWidth()));
        // Scrubbing snaps to whole ticks and stops playback so the clock does not overwrite the
        // chosen position.
        playhead = Math.round(t * emote.length);
        playing = false;
    }

    private void dragAxis(int axis, double mx) {
        int sliderX = controlsX() + 50;
        int sliderW = controlsWidth() - 100;
        // The clickable band in mouse-down is wider than the drawn slider, so the fraction is
        // clamped and the edges map to min or max.
        float t = (float) Math.max(0, Math.min(1, (mx - sliderX) / sliderW));
        setKeyframeValue(axis, axisMin(axis) + t * (axisMax(axis) - axisMin(axis)));
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick ) {
        double mx = event.comp_4798(), my = event.comp_4799();

        // Any click outside the name field ends name editing; a click inside starts it and stops
        // further handling.
        editingName = DrawUtil.isInside(mx, my, panelX() + 10, 16, 150, 18);
        if (editingName) return true;

        // Buttons are tested before chips, sliders, timeline and preview, so they take priority
        // where areas overlap.
        for (EditorButton button : buildButtons()) {
            if (DrawUtil.isInside(mx, my, button.x(), button.y(), button.width(), 18)) {
                button.action().run();
                return true;
            }
        }

        // Body part chips
        int ctrlX = controlsX();
        int ctrlW = controlsWidth();
        int partBtnW = (ctrlW - 12) / 4;
        for (int i = 0; i < PART_NAMES.length; i++) {
            int bx = ctrlX + (i % 4) * (partBtnW + 4);
            int by = PART_ROW_Y + (i / 4) * 20;
            if (DrawUtil.isInside(mx, my, bx, by, partBtnW, 18)) {
                selectedPart = i;
                return true;
            }
        }

        // Axis sliders
        for (int axis = 0; axis < 3; axis++) {
            int sy = AXIS_ROW_Y + axis * 18;
            if (DrawUtil.isInside(mx, my, ctrlX + 44, sy, ctrlW - 88, 16)) {
                dragTarget = axis;
                // Playback stops so the keyframe lands on a fixed tick rather than wherever the
                // clock moves.
                playing = false;
                dragAxis(axis, mx);
                return true;
            }
        }

        if (isOverTimeline(mx, my)) {
            dragTarget = 10;
            scrubTo(mx);
            return true;
        }
        // A press on the preview box only arms rotation; the actual turning happens in the drag
        // handler.
        if (DrawUtil.isInside(mx, my, panelX() + 10, 40, 150, availableHeight() - 40)) {
            dragTarget = 20;
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        double mx = event.comp_4798();
        if (dragTarget >= 0 && dragTarget < 3) {
            dragAxis(dragTarget, mx);
            return true;
        }
        if (dragTarget == 10) {
            scrubTo(mx);
            return true;
        }
        if (dragTarget == 20) {
            // Each pixel of horizontal drag turns the preview by 2 degrees.
            spin = (float) ((spin + dragX * 2) % 360);
            return true;
        }
        return super.method_25403(event, dragX, dragY);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Release ends any slider, scrub or spin drag.
        dragTarget = -1;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25404(class_11908 input ) {
        if (editingName) {
            // While the name is edited, one key code removes the last character, two others end
            // editing, and every key is consumed so shortcuts do not fire.
            if (input.comp_4795() == 259 && !emote.name.isEmpty()) {
                emote.name = emote.name.substring(0, emote.name.length() - 1);
            } else if (input.comp_4795() == 257 || input.comp_4795() == 256) {
                editingName = false;
            }
            return true;
        }
        if (input.comp_4795() == 32) { // Space
            playing = !playing;
            // Same re-anchoring as the play button, so Space resumes from the current playhead.
            playStartNanos = System.nanoTime() - (long) (playhead * 50_000_000f);
            return true;
        }
        if (input.comp_4795() == 263 || input.comp_4795() == 262) { // Left/right step one tick
            // Steps from the rounded tick, e.g. 12.6 goes back to 12, clamped to 0..length, and
            // pauses playback.
            playhead = Math.max(0, Math.min(emote.length, playheadTick() + (input.comp_4795() == 263 ? -1 : 1)));
            playing = false;
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Control characters below code 32 are refused and the name stops at 24 characters.
        if (editingName && emote.name.length() < 24 && input.comp_4793() >= 32) {
            emote.name += Character.toString(input.comp_4793());
            return true;
        }
        return super.method_25400(input);
    }
}
