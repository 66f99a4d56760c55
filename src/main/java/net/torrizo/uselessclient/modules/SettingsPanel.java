/*
 * Lays out a vertical, scrollable list of Setting objects inside a clipped box, draws each row
 * according to its concrete type and routes mouse, scroll, key and character input back to those
 * settings. render and findEntryAt walk the layout with the same rules (an optional 20 px header,
 * the row height and a 4 px gap), so hit testing matches what was drawn. render also stores
 * contentHeight, which mouseScrolled uses to clamp scrollOffset, so scroll limits come from the
 * most recent render. Interaction state lives in fields: the slider or color channel being dragged
 * until releaseDrag is called, the expanded color pickers, the keybind waiting for input and the
 * focused text setting.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.lwjgl.glfw.GLFW;

/**
 * Scrollable settings list. Renders toggles, sliders, color settings (swatch plus an expandable
 * hue/saturation/brightness/opacity picker with chroma), choice, key-bind, button and text inputs,
 * plus section headers and a scrollbar.
 */
public class SettingsPanel {
    /**
     * Height of a collapsed row. An expanded color row uses 110 instead, which fits the picker's
     * five 16 px rows starting 2 px below this height.
     */
    private static final int ROW_HEIGHT = 24;
    private final class_310 client = class_310.method_1551();

    /**
     * Display order. setEntries stores the caller's list reference, so later changes to that list
     * show up here.
     */
    private java.util.List<Setting<?>> entries = new java.util.ArrayList<>();
    /**
     * Parallel to entries: labels.get(i) is the header above entries.get(i), or null. setEntries
     * empties it, so no headers show.
     */
    private final java.util.List<String> labels = new java.util.ArrayList<>();
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Pixels scrolled down, kept between 0 and contentHeight−height by mouseScrolled.
     */
    private double scrollOffset;
    /**
     * Total height of headers, rows and gaps, as measured by the last render.
     */
    private int contentHeight;

    private SliderSetting activeSlider;
    private ColorSetting draggingColor;
    /**
     * Index 0–3 into hue, saturation, brightness and opacity for draggingColor.
     */
    private int draggingPart;
    /**
     * Color settings whose picker is open. Membership changes the row height.
     */
    private final java.util.Set<ColorSetting> expandedColors = new java.util.HashSet<>();
    /**
     * While non-null, the next key or clicked mouse button becomes this setting's value.
     */
    public MouseBindSetting listeningKeybind;
    private TextSetting editingText;

    public void setEntries(final java.util.List<Setting<?>> entries) {
        this.entries = entries;
        this.labels.clear();
        // Resets scrolling and per-entry focus so nothing stays tied to the previous list.
        this.scrollOffset = 0.0;
        this.expandedColors.clear();
        this.listeningKeybind = null;
        this.editingText = null;
    }

    /**
     * Like {@link #setEntries} but with section headers: each group is a list of settings shown
     * under an uppercase label. Group order defines display order; a null label shows no header.
     */
    public void setGroupedEntries(final java.util.List<String> sectionLabels, final java.util.List<java.util.List<Setting<?>>> groups) {
        // Flattens the groups in order and records the label only against each group's first
        // setting. An empty group adds nothing, so its label is dropped. sectionLabels needs at
        // least as many items as there are groups.
        final java.util.List<Setting<?>> flat = new java.util.ArrayList<>();
        labels.clear();
        for (int g = 0; g < groups.size(); g++) {
            for (int i = 0; i < groups.get(g).size(); i++) {
                labels.add(i == 0 ? sectionLabels.get(g) : null);
                flat.add(groups.get(g).get(i));
            }
        }
        this.entries = flat;
        this.scrollOffset = 0.0;
    }

    public void setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    private int getRowHeight(final Setting<?> setting) {
        if (setting instanceof ColorSetting colorSetting && this.expandedColors.contains(colorSetting)) {
            return 110;
        }
        return ROW_HEIGHT;
    }

    private java.util.List<Setting<?>> getVisibleEntries() {
        // Filters by isVisible on every call, so render and hit testing agree as long as
        // visibility does not change between them.
        final java.util.List<Setting<?>> visible = new java.util.ArrayList<>();
        for (final Setting<?> entry : this.entries) {
            if (entry.isVisible()) {
                visible.add(entry);
            }
        }
        return visible;
    }

    /** Section label to render above {@code setting}, or {@code null}. */
    private String getLabel(final Setting<?> setting) {
        // Looks up the position in the full entries list, so a header stays with its setting when
        // hidden settings are skipped. If a group's first setting is hidden, its header is hidden
        // too. A setting listed twice gets the label of its first position.
        final int i = this.entries.indexOf(setting);
        return (i >= 0 && i < this.labels.size()) ? this.labels.get(i) : null;
    }

    public void render(final class_332 graphics, final int mouseX, final int mouseY) {
        // Clips drawing to the panel box. The matching call after the loop ends the clip before
        // the scrollbar, which sits outside the box at x+width+3.
        graphics.method_44379(this.x, this.y, this.x + this.width, this.y + this.height);
        // Rows start above the box by the scroll amount, so rows scrolled off the top are clipped.
        int rowY = this.y - (int) this.scrollOffset;
        // Sums header, row and gap heights, and becomes contentHeight.
        int headerCount = 0;
        for (final Setting<?> entry : getVisibleEntries()) {
            final String sectionLabel = getLabel(entry);
            if (sectionLabel != null) {
                DrawUtil.drawString(graphics, sectionLabel.toUpperCase(), this.x + 4, rowY + 8, 0xFF3B82F6);
                rowY += 20;
                headerCount += 20;
            }
            final int rowHeight = getRowHeight(entry);
            renderEntry(graphics, entry, this.x, rowY, this.width, mouseX, mouseY);
            rowY += rowHeight + 4;
            headerCount += rowHeight + 4;
        }
        this.contentHeight = headerCount;
        graphics.method_44380();
        if (this.contentHeight > this.height) {
            // Bar length is proportional to the visible share, with a 20 px minimum. For example,
            // height 200 and content 400 give a bar of 100, and a scrollOffset of 100 out of the
            // maximum 200 puts it at y+50.
            final int barHeight = Math.max(20, this.height * this.height / this.contentHeight);
            final int barY = this.y + (int) ((this.height - barHeight) * (this.scrollOffset / (this.contentHeight - this.height)));
            DrawUtil.fillRoundedRect(graphics, this.x + this.width + 3, barY, 3, barHeight, 1, 0xFF263047);
        }
    }

    private void renderEntry(final class_332 graphics, final Setting<?> entry, final int x, final int y, final int width, final int mouseX, final int mouseY) {
        // Hover counts only the first 24 px of the row and must also fall inside the panel box, so
        // rows under the clip edge don't highlight.
        final boolean hovered = DrawUtil.isInside(mouseX, mouseY, x, y, width, ROW_HEIGHT) && mouseY >= this.y && mouseY < this.y + this.height;
        DrawUtil.drawRoundedPanel(graphics, x, y, width, getRowHeight(entry), 8, hovered ? 0xF01B2130 : 0xE0131722, hovered ? 0x2EFFFFFF : 0x17FFFFFF);
        DrawUtil.drawString(graphics, entry.label, x + 10, y + 8, 0xFFF5F7FB);
        // Controls are right-aligned 10 px inside the row. mouseClicked and dragSlider repeat this
        // offset.
        final int controlRight = x + width - 10;
        if (entry instanceof BooleanSetting boolSetting) {
            drawToggleIndicator(graphics, controlRight - 26, y + 6, boolSetting.isEnabled());
        } else if (entry instanceof SliderSetting sliderSetting) {
            // Must match dragSlider, so the knob position and the drag mapping line up.
            final int sliderWidth = Math.min(160, width / 2);
            final int sliderLeft = controlRight - sliderWidth;
            final String display = sliderSetting.getDisplayValue();
            DrawUtil.drawString(graphics, display, sliderLeft - this.client.field_1772.method_1727(display) - 8, y + 8, 0xFF9AA3B5);
            DrawUtil.fillRoundedRect(graphics, sliderLeft, y + 10, sliderWidth, 4, 2, 0x26FFFFFF);
            // Fraction of the range, e.g. value 5 in 0..20 gives 0.25, which puts the knob 40 px
            // along a 160 px track.
            final double progress = (sliderSetting.getValue() - sliderSetting.min) / (sliderSetting.max - sliderSetting.min);
            final int fill = (int) (sliderWidth * progress);
            if (fill > 0) {
                DrawUtil.fillGradientRect(graphics, sliderLeft, y + 10, fill, 4, 2, 0xFF3B82F6, DrawUtil.lerpColor(0xFF3B82F6, 0xFF22D3EE, (float) progress));
            }
            DrawUtil.fillCircle(graphics, sliderLeft + fill, y + 12, 5, DrawUtil.withAlpha(0xFF22D3EE, 0.35f));
            DrawUtil.fillCircle(graphics, sliderLeft + fill, y + 12, 4, 0xFFF5F7FB);
        } else if (entry instanceof ColorSetting colorSetting) {
            // A dark backing with alternating lighter squares sits under the swatch so translucent
            // colors show against it.
            DrawUtil.fillRoundedRect(graphics, controlRight - 30, y + 5, 30, 14, 3, 0xFF333333);
            for (int checker = 0; checker < 6; checker++) {
                DrawUtil.fillRect(graphics, controlRight - 29 + checker * 5, y + 6 + (checker % 2) * 6, 5, 6, 0xFF555555);
            }
            DrawUtil.fillRoundedRect(graphics, controlRight - 29, y + 6, 28, 12, 2, colorSetting.getColor());
            if (colorSetting.chroma) {
                DrawUtil.drawString(graphics, "Chroma", controlRight - 72, y + 8, 0xFF9AA3B5);
            }
            if (this.expandedColors.contains(colorSetting)) {
                // The picker starts 2 px below the 24 px line, the same origin mouseClicked uses
                // for picking a channel.
                renderColorPicker(graphics, colorSetting, x + 10, y + ROW_HEIGHT + 2, width - 20);
            }
        } else if (entry instanceof ChoiceSetting choiceSetting) {
            final String value = choiceSetting.getValue();
            final int labelW = this.client.field_1772.method_1727(value);
            DrawUtil.drawRoundedPanel(graphics, controlRight - labelW - 28, y + 4, labelW + 32, 16, 8, 0xFF1B2130, 0x17FFFFFF);
            DrawUtil.drawString(graphics, "<", controlRight - labelW - 22, y + 8, 0xFF9AA3B5);
            DrawUtil.drawString(graphics, value, controlRight - labelW - 10, y + 8, 0xFF7DD3FC);
            DrawUtil.drawString(graphics, ">", controlRight - 4, y + 8, 0xFF9AA3B5);
        } else if (entry instanceof MouseBindSetting keyBindSetting) {
            // While this keybind is capturing, the prompt replaces the bound name and the box
            // switches to the gradient fill.
            final String display = this.listeningKeybind == keyBindSetting ? "> Press a key <" : keyBindSetting.getDisplayName();
            final int boxWidth = Math.max(50, this.client.field_1772.method_1727(display) + 14);
            if (this.listeningKeybind == keyBindSetting) {
                DrawUtil.fillGradientRect(graphics, controlRight - boxWidth, y + 4, boxWidth, 16, 8, 0xFF3B82F6, 0xFF22D3EE);
            } else {
                DrawUtil.drawRoundedPanel(graphics, controlRight - boxWidth, y + 4, boxWidth, 16, 8, 0xFF1B2130, 0x17FFFFFF);
            }
            DrawUtil.drawCenteredString(graphics, display, controlRight - boxWidth / 2, y + 8, 0xFFF5F7FB);
        } else if (entry instanceof ButtonSetting buttonSetting) {
            final String buttonLabel = buttonSetting.getValue();
            final int buttonWidth = this.client.field_1772.method_1727(buttonLabel) + 16;
            final boolean buttonHover = DrawUtil.isInside(mouseX, mouseY, controlRight - buttonWidth, y + 4, buttonWidth, 16);
            DrawUtil.fillGradientRect(graphics, controlRight - buttonWidth, y + 4, buttonWidth, 16, 8, buttonHover ? 0xFF5B9BFF : 0xFF3B82F6, 0xFF22D3EE);
            DrawUtil.drawCenteredString(graphics, buttonLabel, controlRight - buttonWidth / 2, y + 8, 0xFFF5F7FB);
        } else if (entry instanceof TextSetting textSetting) {
            final int boxWidth = Math.min(180, width / 2);
            DrawUtil.drawRoundedPanel(graphics, controlRight - boxWidth, y + 4, boxWidth, 16, 8, 0xFF1B2130, this.editingText == textSetting ? 0xFF3B82F6 : 0x17FFFFFF);
            // The underscore cursor blinks with a one-second period and shows during even
            // half-seconds.
            final String shown = textSetting.getValue() + (this.editingText == textSetting && (System.currentTimeMillis() / 500L % 2L == 0L) ? "_" : "");
            DrawUtil.drawString(graphics, this.client.field_1772.method_27523(shown, boxWidth - 8), controlRight - boxWidth + 5, y + 8, 0xFFF5F7FB);
        }
    }

    /**
     * Pill-style ON/OFF indicator: filled with the accent gradient and the knob on the right when on,
     * empty with the knob on the left when off.
     */
    public static void drawToggleIndicator(final class_332 graphics, final int x, final int y, final boolean on) {
        DrawUtil.drawToggle(graphics, x, y, 26, 12, on ? 1.0f : 0.0f);
    }

    private static final String[] COLOR_CHANNEL_NAMES = {"Hue", "Saturation", "Brightness", "Opacity"};

    /**
     * Converts the stored color to hue, saturation, value and alpha, each in 0..1. Hue is the
     * hexcone sector divided by 6, and is 0 for grays. Pure green gives (0−0)/1+2 = 2, then 2/6 ≈
     * 0.333. Alpha comes from getAlpha.
     */
    private float[] rgbToHsva(final ColorSetting setting) {
        final int color = setting.getValue();
        final float red = ((color >> 16) & 0xFF) / 255.0f;
        final float green = ((color >> 8) & 0xFF) / 255.0f;
        final float blue = (color & 0xFF) / 255.0f;
        final float max = Math.max(red, Math.max(green, blue));
        final float min = Math.min(red, Math.min(green, blue));
        float hue = 0.0f;
        if (max != min) {
            if (max == red) {
                // Adding 6 before mod 6 keeps the hue non-negative when blue exceeds green.
                hue = ((green - blue) / (max - min) + 6.0f) % 6.0f;
            } else if (max == green) {
                hue = (blue - red) / (max - min) + 2.0f;
            } else {
                hue = (red - green) / (max - min) + 4.0f;
            }
            hue /= 6.0f;
        }
        // Black gets zero saturation instead of a division by zero.
        final float saturation = (max == 0.0f) ? 0.0f : (max - min) / max;
        return new float[]{hue, saturation, max, setting.getAlpha() / 255.0f};
    }

    /**
     * Round-trips through HSV so one channel changes while the others keep their current values.
     * Because grays report hue 0, raising the saturation of a gray starts from hue 0.
     */
    private void setHsvaComponent(final ColorSetting setting, final int component, final float value) {
        final float[] hsva = rgbToHsva(setting);
        hsva[component] = class_3532.method_15363(value, 0.0f, 1.0f);
        // Keeps only the low 24 bits of the conversion. Alpha is rebuilt from hsva[3], e.g. 0.5
        // gives 127.
        final int rgb = class_3532.method_15369(Math.min(hsva[0], 0.999f), hsva[1], hsva[2]) & 0x00FFFFFF;
        setting.setValue(((int) (hsva[3] * 255.0f) << 24) | rgb);
    }

    private void renderColorPicker(final class_332 graphics, final ColorSetting setting, final int x, final int y, final int width) {
        final float[] hsva = rgbToHsva(setting);
        // The track starts 74 px right of the labels and is width−80 wide, which
        // dragColorComponent reproduces.
        final int trackWidth = width - 80;
        for (int row = 0; row < 4; row++) {
            final int rowY = y + row * 16;
            DrawUtil.drawString(graphics, COLOR_CHANNEL_NAMES[row], x, rowY + 3, 0xFF9AA3B5);
            final int trackX = x + 74;
            // Each track is drawn in 2 px columns that preview the row's channel with the other
            // channels held at their current values.
            for (int i = 0; i < trackWidth; i += 2) {
                final float percent = (float) i / trackWidth;
                final int segment = switch (row) {
                    case 0 -> 0xFF000000 | class_3532.method_15369(percent, 1.0f, 1.0f);
                    // Brightness is floored at 0.2 so the saturation track is not all black for
                    // dark colors.
                    case 1 -> 0xFF000000 | class_3532.method_15369(hsva[0], percent, Math.max(hsva[2], 0.2f));
                    case 2 -> 0xFF000000 | class_3532.method_15369(hsva[0], hsva[1], percent);
                    default -> ((int) (255.0f * percent) << 24) | (setting.getValue() & 0x00FFFFFF);
                };
                DrawUtil.fillRect(graphics, trackX + i, rowY + 3, 2, 8, segment);
            }
            // A 3 px marker centred on the current channel value.
            DrawUtil.fillRect(graphics, trackX + (int) (hsva[row] * trackWidth) - 1, rowY + 1, 3, 12, 0xFFF5F7FB);
        }
        final int chromaY = y + 4 * 16;
        DrawUtil.drawString(graphics, "Chroma", x, chromaY + 3, 0xFF9AA3B5);
        drawToggleIndicator(graphics, x + 74, chromaY + 1, setting.chroma);
    }

    private void dragSlider(final double mouseX) {
        // Rebuilds renderEntry's slider geometry from the panel's own x and width. Progress is
        // clamped, so dragging past either end pins the value at min or max. With width 300 the
        // slider is 150 px wide and starts at x+140.
        final int sliderWidth = Math.min(160, this.width / 2);
        final int sliderLeft = this.x + this.width - 10 - sliderWidth;
        final double progress = class_3532.method_15350((mouseX - sliderLeft) / sliderWidth, 0.0, 1.0);
        this.activeSlider.setValue(this.activeSlider.min + progress * (this.activeSlider.max - this.activeSlider.min));
    }

    private void dragColorComponent(final double mouseX) {
        // Picker rows start at x+10 and are width−20 wide, so the track is width−100 wide and
        // starts at x+84. Out-of-range values are clamped by setHsvaComponent.
        final int trackWidth = (this.width - 20) - 80;
        final int trackLeft = this.x + 10 + 74;
        setHsvaComponent(this.draggingColor, this.draggingPart, (float) ((mouseX - trackLeft) / trackWidth));
    }

    /**
     * Repeats render's layout walk and returns the setting and its top y as a two-element array.
     * It returns null outside the box, on a header or in a gap.
     */
    private Object[] findEntryAt(final double mouseX, final double mouseY) {
        if (!DrawUtil.isInside(mouseX, mouseY, this.x, this.y, this.width, this.height)) {
            return null;
        }
        int rowY = this.y - (int) this.scrollOffset;
        for (final Setting<?> entry : getVisibleEntries()) {
            if (getLabel(entry) != null) {
                rowY += 20;
            }
            final int rowHeight = getRowHeight(entry);
            if (mouseY >= rowY && mouseY < rowY + rowHeight) {
                return new Object[]{entry, rowY};
            }
            rowY += rowHeight + 4;
        }
        return null;
    }

    /**
     * Routes a click into the settings panel.
     *
     * @return {@code true} if the click was consumed.
     */
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Every click ends text focus first; a click on a text row sets it again further down.
        this.editingText = null;
        final Object[] found = findEntryAt(mouseX, mouseY);
        if (found == null) {
            this.listeningKeybind = null;
            return false;
        }
        final Setting<?> entry = (Setting<?>) found[0];
        final int rowY = (Integer) found[1];
        final int right = this.x + this.width - 10;

        if (entry instanceof MouseBindSetting keybindSetting) {
            // While listening, a click on the same keybind row binds that mouse button. The first
            // click only starts listening. Clicks elsewhere cancel listening, either above or
            // after this branch.
            if (this.listeningKeybind == keybindSetting && button >= 0) {
                keybindSetting.setValue(button);
                this.listeningKeybind = null;
                KeybindReset.warnClickConflict(button);
            } else {
                this.listeningKeybind = keybindSetting;
            }
            return true;
        }
        this.listeningKeybind = null;

        if (entry instanceof BooleanSetting boolSetting) {
            boolSetting.toggle();
        } else if (entry instanceof SliderSetting) {
            this.activeSlider = (SliderSetting) entry;
            dragSlider(mouseX);
        } else if (entry instanceof ChoiceSetting choiceSetting) {
            // Right-clicks and clicks left of the last 40 px step backwards; everything else forwards.
            choiceSetting.cycle(button == 1 || mouseX < right - 40 ? -1 : 1);
        } else if (entry instanceof ColorSetting colorSetting) {
            // Clicks in the top 24 px toggle the picker. remove returning false means it was
            // closed, so it is added.
            if (mouseY < rowY + ROW_HEIGHT) {
                if (!this.expandedColors.remove(colorSetting)) {
                    this.expandedColors.add(colorSetting);
                }
            } else {
                final int pickerY = rowY + ROW_HEIGHT + 2;
                // Picker rows are 16 px tall: a click 40 px below pickerY gives channel 2
                // (brightness), and channel 4 is the chroma row.
                final int channel = (int) ((mouseY - pickerY) / 16.0);
                if (channel >= 0 && channel < 4) {
                    this.draggingColor = colorSetting;
                    this.draggingPart = channel;
                    dragColorComponent(mouseX);
                } else if (channel == 4) {
                    colorSetting.chroma = !colorSetting.chroma;
                }
            }
        } else if (entry instanceof ButtonSetting buttonSetting) {
            buttonSetting.action.run();
        } else if (entry instanceof TextSetting textSetting) {
            this.editingText = textSetting;
        }
        return true;
    }

    /** Continues a slider/color drag; returns {@code true} when a drag is being handled. */
    public boolean mouseDragged(final double mouseX, final double mouseY) {
        // A slider drag takes precedence over a color drag.
        if (this.activeSlider != null) {
            dragSlider(mouseX);
            return true;
        }
        if (this.draggingColor != null) {
            dragColorComponent(mouseX);
            return true;
        }
        return false;
    }

    /**
     * Clears both drag targets. Until this runs, mouseDragged keeps moving the last slider or
     * color channel.
     */
    public void releaseDrag() {
        this.activeSlider = null;
        this.draggingColor = null;
    }

    public boolean mouseScrolled(final double mouseX, final double mouseY, final double amount) {
        if (!DrawUtil.isInside(mouseX, mouseY, this.x, this.y, this.width, this.height)) {
            return false;
        }
        // Each scroll unit moves 20 px. The upper bound uses the contentHeight from the last
        // render and is 0 when everything fits.
        this.scrollOffset = class_3532.method_15350(this.scrollOffset - amount * 20.0, 0.0, Math.max(0, this.contentHeight - this.height));
        return true;
    }

    /**
     * Handles keys for keybind capture (Esc/Backspace clear the bind) and text editing;
     * returns {@code true} when consumed.
     */
    public boolean keyPressed(final int keyCode) {
        if (this.listeningKeybind != null) {
            // Escape or Backspace stores −1 to clear the bind; any other key code is stored as-is.
            // Listening ends in both cases.
            this.listeningKeybind.setValue(keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_BACKSPACE ? -1 : keyCode);
            this.listeningKeybind = null;
            return true;
        }
        if (this.editingText != null) {
            // Backspace drops the last char, and Enter or Escape ends editing. Every key is
            // reported as consumed while a text setting has focus.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !this.editingText.getValue().isEmpty()) {
                this.editingText.setValue(this.editingText.getValue().substring(0, this.editingText.getValue().length() - 1));
            } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.editingText = null;
            }
            return true;
        }
        return false;
    }

    /** Routes typed characters to a focused text setting. */
    public boolean charTyped(final int codePoint) {
        // Length is counted in UTF-16 chars, so a supplementary code point uses two. At maxLength
        // the character is not consumed.
        if (this.editingText != null && this.editingText.getValue().length() < this.editingText.maxLength) {
            this.editingText.setValue(this.editingText.getValue() + Character.toString(codePoint));
            return true;
        }
        return false;
    }

    public boolean isListening() {
        // True while a keybind capture or a focused text setting is waiting for keys.
        return this.listeningKeybind != null || this.editingText != null;
    }
}
