/*
 * Builds the voice chat microphone page over VoiceChatModule settings and MicTest: method_25426
 * loads the capture and playback device lists and starts MicTest, and each frame reads
 * MicTest.level, peak and statusMessage to draw a live meter. Buttons are Row records rebuilt by
 * buildRows on every draw and click, so labels and highlighting always follow current settings. A
 * mouse-down runs a Row action, or grabs the meter or one of two slider rows by storing the target
 * in activeSlider; drag events keep updating that target until mouse-up clears it. method_25419
 * stops the test, saves Settings, restarts VoiceChat and returns to parent, while method_25432
 * only stops the test.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/**
 * The microphone page (mic volume, activation level, devices, mic test).
 * Shows the input level live and whether the microphone is currently sending.
 */
public class MicrophoneScreen extends class_437 {

    /**
     * Screen restored by method_25419; may be null.
     */
    private final @Nullable class_437 parent;

    /**
     * Looked up once at construction; every control on this page writes into this module's
     * settings.
     */
    private final VoiceChatModule settings = ModuleManager.getModule(VoiceChatModule.class);
    /**
     * Empty until method_25426 fills them; nextDevice adds the default entry itself, so these hold
     * only named devices.
     */
    private List<String> inputDevices = List.of();
    private List<String> outputDevices = List.of();

    public MicrophoneScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Microphone"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Both lists are queried with VoiceChat.AUDIO_FORMAT and copied into new lists.
        inputDevices = new ArrayList<>(AudioDevices.listCaptureDevices(VoiceChat.AUDIO_FORMAT));
        outputDevices = new ArrayList<>(AudioDevices.listPlaybackDevices(VoiceChat.AUDIO_FORMAT));
        // The mic test starts immediately so the level can be seen right away
        applySettings();
    }

    @Override
    public void method_25432() {
        // Switch the mic test off when leaving the page
        MicTest.stop();
        super.method_25432();
    }

    @Override
    public void method_25419() {
        // Stops the test first, then saves, then restarts VoiceChat after the changes made here
        // are stored, and finally hands control to parent.
        MicTest.stop();
        Settings.save();
        VoiceChat.restart();
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void applySettings() {
        // Called again by the device rows so MicTest is restarted with the newly chosen device.
        MicTest.start(settings);
    }

    // ======================================================================
    // Layout
    private int getPanelX() {
        // With field_22789 = 500 this gives 250 - 190 = 60; with 300 it would be -40, so it is
        // held at 8.
        return Math.max(8, field_22789 / 2 - 190);
    }

    private int getPanelWidth() {
        // 380 at most, otherwise 8 in from each edge: 300 gives 284.
        return Math.min(380, field_22789 - 16);
    }

    /**
     * One clickable control: its box (always 18 high where used), whether it is drawn highlighted,
     * and what a click runs.
     */
    record Row(String label, int x, int y, int width, boolean enabled, Runnable action) {}

    private static String displayName(String device) {
        // The empty string is how the default device is stored, so it is shown as "System
        // default".
        return device.isEmpty() ? "System default" : device;
    }

    /** Next device in the list (includes "system default" as the first entry). */
    private String nextDevice(List<String> devices, String current) {
        // Rebuilt on each call so the default entry always comes first.
        List<String> all = new ArrayList<>();
        all.add(""); // "" = default device
        all.addAll(devices);
        // An unknown current value gives -1, and (-1 + 1) % size = 0 falls back to the default;
        // with ["", "A", "B"] and current "B", index 2 wraps to 0.
        int idx = all.indexOf(current);
        return all.get((idx + 1) % all.size());
    }

    // ======================================================================
    // Controls
    private List<Row> buildRows() {
        // Rows share the content area: 12 in from the panel on each side.
        int inputX = getPanelX() + 12;
        int rowWidth = getPanelWidth() - 24;
        List<Row> rows = new ArrayList<>();

        // Device rows sit at y 36 and 58; the mode toggles at 150, the monitor toggle at 172 and
        // Done 30 above the bottom.
        int y = 36;
        // Device rows pass enabled = false, so they never get the highlighted fill.
        rows.add(new Row("Mic: " + displayName(settings.micDeviceSetting.getValue()), inputX, y, rowWidth, false,
                () -> {
                    settings.micDeviceSetting.setValue(nextDevice(inputDevices, settings.micDeviceSetting.getValue()));
                    applySettings();
                }));
        y += 22;
        rows.add(new Row("Output: " + displayName(settings.outputDeviceSetting.getValue()), inputX, y, rowWidth, false,
                () -> {
                    settings.outputDeviceSetting.setValue(nextDevice(outputDevices, settings.outputDeviceSetting.getValue()));
                    applySettings();
                }));

        // Activation mode as an explicit Voice Activation / Push to Talk toggle
        y = 150;
        // Two half-width toggles; only the one matching the current mode is highlighted. With
        // rowWidth 356 each is 176 wide and the second starts 180 in, leaving a 4 gap.
        boolean ptt = settings.isPushToTalk();
        int halfContentWidth = rowWidth / 2 - 2;
        rows.add(new Row("Voice Activation", inputX, y, halfContentWidth, !ptt,
                () -> settings.activationMode.setValue("Voice Activation")));
        rows.add(new Row("Push to Talk (" + settings.pushToTalkKey.getDisplayName() + ")", inputX + rowWidth / 2 + 2, y, halfContentWidth, ptt,
                () -> settings.activationMode.setValue("Push to Talk")));

        // Hear yourself
        rows.add(new Row(MicTest.monitorEnabled ? "■ Stop hearing myself" : "▶ Hear myself",
                inputX, y + 22, rowWidth, MicTest.monitorEnabled,
                () -> MicTest.monitorEnabled = !MicTest.monitorEnabled));

        // Done reuses method_25419, so it also stops the test, saves and restarts voice chat.
        rows.add(new Row("Done", getPanelX() + getPanelWidth() - 84, field_22790 - 30, 72, true, this::method_25419));
        return rows;
    }

    // ======================================================================
    // Permanent level meter - geometry
    // One row: fill = input level, white tick = peak,
    // yellow marker = activation level (voice activation).
    // ======================================================================
    private int getContentX() {
        // Same left edge as the rows, so the meter lines up with the buttons above it.
        return getPanelX() + 12;
    }

    private int getContentWidth() {
        return getPanelWidth() - 24;
    }

    /** Level dB (-60..0) → x position in the filled bar. */
    private int volumeToX(float dbShort) {
        // Maps -60 dB to the left edge and 0 dB to the right: -30 gives t = 0.5, the middle.
        // Values outside are clamped, so -80 stays at the left and +5 at the right.
        float t = (dbShort + 60f) / 60f;
        t = Math.max(0f, Math.min(1f, t));
        return getContentX() + Math.round(t * getContentWidth());
    }

    // ======================================================================
    // Rendering
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        // Base drawing comes first so the panel and controls are drawn on top of it.
        super.method_25394(graphics, mouseX, mouseY, tickDelta);

        int panelX = getPanelX();
        int panelWidth = getPanelWidth();
        DrawUtil.fillRoundedRect(graphics, panelX, 8, panelWidth, field_22790 - 16, 6, 0xD80B0E15);
        DrawUtil.drawString(graphics, "MICROPHONE \u00b7 Useless Voice Chat", panelX + 12, 18, 0xFFF5F7FB);

        // Controls
        for (Row button : buildRows()) {
            // Hovering replaces the fill entirely, even for highlighted buttons.
            boolean hover = DrawUtil.isInside(mouseX, mouseY, button.x, button.y, button.width, 18);
            // Done is highlighted by its label, regardless of its enabled flag.
            int fill = button.enabled || button.label.equals("Done") ? 0xFF3B82F6 : 0xFF1B2130;
            DrawUtil.fillRoundedRect(graphics, button.x, button.y, button.width, 18, 4, hover ? 0xF01B2130 : fill);
            DrawUtil.drawCenteredString(graphics, field_22793.method_27523(button.label, button.width - 8),
                    button.x + button.width / 2, button.y + 5, 0xFFF5F7FB);
        }

        /** Permanent level meter at the top - you SEE at any time whether you are heard. */
        int meterY = 84;
        // Treated as dB here, the same scale volumeToX and setVoiceLevelFromX use.
        float threshold = settings.voiceThreshold.getFloatValue();

        // Background and info
        float level = MicTest.level;
        // In push-to-talk only the key decides; otherwise level must exceed threshold, e.g. -25
        // against -40 counts as sending.
        boolean transmitting = settings.isPushToTalk()
                ? settings.pushToTalkKey.isPressed()
                : level > threshold;
        DrawUtil.fillRoundedRect(graphics, getContentX(), meterY, getContentWidth(), 10, 3, 0xFF1B2130);
        int fillEnd = volumeToX(level);
        // Fill width runs from the content edge to the level's position: -30 dB over a 356 width
        // covers 178.
        DrawUtil.fillRoundedRect(graphics, getContentX(), meterY, Math.max(0, fillEnd - getContentX()), 10, 3, transmitting ? 0xFF3BA55C : 0xFF5B6478);
        // Peak as a thin marker
        int peakX = volumeToX(MicTest.peak);
        // The peak tick is drawn over the fill as a 1-wide line.
        DrawUtil.fillRect(graphics, peakX, meterY, 1, 10, 0xFFFFFFFF);
        // Activation level as a yellow marker (voice activation)
        if (!settings.isPushToTalk()) {
            // Drawn only in voice activation mode, the same mode in which clicking the meter drags
            // this level.
            int threshX = volumeToX(threshold);
            DrawUtil.fillRect(graphics, threshX - 1, meterY - 3, 3, 16, 0xFFFFD02F);
        }
        // Sending indicator at the top right of the panel
        DrawUtil.fillCircle(graphics, panelX + panelWidth - 18, 21, 4, transmitting ? 0xFF3BA55C : 0xFF3A4152);
        DrawUtil.drawString(graphics, transmitting ? "sending" : "quiet", panelX + panelWidth - 60, 18, transmitting ? 0xFF3BA55C : 0xFF5E6779);
        // Numeric level
        String line = MicTest.statusMessage.isEmpty()
                ? String.format("%.0f dB \u00b7 yellow line = voice activation level (drag it)", level)
                : MicTest.statusMessage;
        // A MicTest status message replaces the dB readout, is drawn in the other color and is
        // truncated to panelWidth - 24.
        DrawUtil.drawString(graphics, field_22793.method_27523(line, panelWidth - 24),
                getContentX(), meterY + 13, MicTest.statusMessage.isEmpty() ? 0xFF5E6779 : 0xFFE5484D);

        // Sliders for mic volume + activation level in one panel
        drawSliderRow(graphics, settings.micVolume, "Mic volume", 0, mouseX, mouseY);
        // Rows 0 and 1 land at y 110 and 128; voiceThreshold can be edited both here and through
        // the meter marker.
        drawSliderRow(graphics, settings.voiceThreshold, "Activation level", 1, mouseX, mouseY);

        // Explanation line
        DrawUtil.drawString(graphics,
                "Tip: talk normally - the bar should go green, background noise should stay below the yellow line.",
                panelX + 12, 196, 0xFF5E6779);
    }

    /** Number of slider rows: 0 = mic volume, 1 = activation level. */
    private static final int LEVEL_ROWS = 2;

    private int levelToY(int index) {
        // 110 plus 18 per row.
        return 110 + index * 18;
    }

    /**
     * The label takes the first 100 units, the track gets barWidth - 160, and the value text
     * follows the track. The fraction (value - min) / (max - min) places the knob: min -60, max 0
     * and value -30 put it halfway.
     */
    private void drawSliderRow(class_332 graphics, SliderSetting slider, String label, int row, int mouseX, int mouseY) {
        int y = levelToY(row);
        int barX = getPanelX() + 12;
        int barWidth = getPanelWidth() - 24;
        DrawUtil.drawString(graphics, label, barX, y + 2, 0xFF9AA3B5);
        int sliderX = barX + 100;
        int sliderWidth = barWidth - 160;
        double value = (slider.getValue() - slider.min) / (slider.max - slider.min);
        DrawUtil.fillRoundedRect(graphics, sliderX, y + 4, sliderWidth, 4, 2, 0xFF263047);
        DrawUtil.fillRoundedRect(graphics, sliderX, y + 4, (int) (sliderWidth * value), 4, 2, 0xFF3B82F6);
        DrawUtil.fillCircle(graphics, sliderX + (int) (sliderWidth * value), y + 6, 4, 0xFFF5F7FB);
        DrawUtil.drawString(graphics, slider.getDisplayValue(), sliderX + sliderWidth + 8, y + 2, 0xFFF5F7FB);
    }

    /**
     * Inverse of the slider drawing: the x fraction along the track is clamped to 0..1 and scaled
     * into min..max, so a click at the track's midpoint sets min + 0.5 * (max - min).
     */
    private void setSliderFromX(SliderSetting slider, int row, double mouseX) {
        int barX = getPanelX() + 12 + 100;
        int barWidth = getPanelWidth() - 24 - 160;
        double percent = Math.max(0, Math.min(1, (mouseX - barX) / barWidth));
        slider.setValue(slider.min + percent * (slider.max - slider.min));
    }

    // ======================================================================
    // Input
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        // Rows are tested first, so a Row overlapping the meter or a slider takes the click.
        for (Row button : buildRows()) {
            if (DrawUtil.isInside(mouseX, mouseY, button.x, button.y, button.width, 18)) {
                button.action.run();
                return true;
            }
        }
        /** Level bar click starts dragging the voice activation level (voice activation only). */
        if (!settings.isPushToTalk() && DrawUtil.isInside(mouseX, mouseY, getContentX(), 80, getContentWidth(), 18)) {
            // Setting activeSlider keeps method_25403 handling the drag, and setVoiceLevelFromX
            // raises draggingVoiceLevel so later drags use the meter mapping.
            activeSlider = settings.voiceThreshold;
            setVoiceLevelFromX(mouseX);
            return true;
        }
        // Sliders
        for (int row = 0; row < LEVEL_ROWS; row++) {
            // Each slider hit area is 14 high from its levelToY row.
            if (DrawUtil.isInside(mouseX, mouseY, getPanelX() + 100, levelToY(row), getPanelWidth() - 160, 14)) {
                // Row 0 drives micVolume and row 1 drives voiceThreshold, matching the drawing
                // order.
                activeSlider = row == 0 ? settings.micVolume : settings.voiceThreshold;
                setSliderFromX(activeSlider, row, mouseX);
                return true;
            }
        }
        // Clicks on no control go to the base class.
        return super.method_25402(event, doubleClick);
    }

    /**
     * Non-null only between a mouse-down on the meter or a slider and the next mouse-up; while
     * set, method_25403 consumes drags.
     */
    private @Nullable SliderSetting activeSlider;
    /** True while the activation level is being dragged via the level bar. */
    private boolean draggingVoiceLevel;

    /** Set activation level via the bar (-60 dB at the left edge to 0 dB at the right edge). */
    private void setVoiceLevelFromX(double mouseX) {
        // Marks the drag as a meter drag so method_25403 keeps using this mapping.
        draggingVoiceLevel = true;
        // Same scale as volumeToX: the content midpoint gives t = 0.5, i.e. -30 dB. The result is
        // then clamped to the setting's own min and max.
        double t = Math.max(0, Math.min(1, (mouseX - getContentX()) / getContentWidth()));
        double database = -60.0 + t * 60.0;
        settings.voiceThreshold.setValue(Math.max(settings.voiceThreshold.min, Math.min(settings.voiceThreshold.max, database)));
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        // Without an active target, drags go to the base class.
        if (activeSlider != null) {
            if (draggingVoiceLevel) {
                setVoiceLevelFromX(event.comp_4798());
            } else {
                // The row is picked by identity against micVolume; any other target is treated as
                // row 1.
                int row = activeSlider == settings.micVolume ? 0 : 1;
                setSliderFromX(activeSlider, row, event.comp_4798());
            }
            return true;
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Clears both fields so the next drag does nothing until a new mouse-down starts one.
        activeSlider = null;
        draggingVoiceLevel = false;
        return super.method_25406(event);
    }
}
