/*
 * Screen for choosing FontManager presets and tweaks. Presets are drawn as cards in four or two
 * columns, tweaks as three-column toggles below them, and a Done button leaves the screen. Render
 * and the click handler both take every position from the same layout helpers, so drawn and
 * clickable areas match. Clicks go to FontManager.applyPreset or toggleTweak and are skipped while
 * FontManager.busy is set; FontManager.statusText is shown near the bottom.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.jspecify.annotations.Nullable;

/**
 * Screen listing the PvP pack modes and the single tweaks. Four modes per
 * row on wide screens, two on narrow ones.
 */
public class PvpPacksScreen extends class_437 {
    /**
     * May be null and is passed on unchanged when the screen closes.
     */
    @Nullable private final class_437 previousScreen;
    /**
     * Card height; rows sit 46 + 6 = 52 px apart.
     */
    private static final int packHeight = 46;

    public PvpPacksScreen(@Nullable class_437 previousScreen) {
        super(class_2561.method_43470("PvP Packs"));
        this.previousScreen = previousScreen;
    }

    @Override
    public void method_25419() {
        // The Done button also routes here, so both ways of leaving act the same.
        this.field_22787.method_1507(this.previousScreen);
    }

    // The game keeps running while this screen is open.
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Centres 440 px of content but stays at least 8 px from the left edge. At width 854: x = 427
     * - 220 = 207, and contentWidth = min(440, 838) = 440.
     */
    private int contentX() {
        return Math.max(8, this.field_22789 / 2 - 220);
    }

    private int contentWidth() {
        return Math.min(440, this.field_22789 - 16);
    }

    private int columns() {
        // Four columns need at least 400 px of content, which means a screen at least 416 px wide.
        return contentWidth() >= 400 ? 4 : 2;
    }

    private int cellWidth() {
        // Removes 10 px padding on each side and a 6 px gap per column break. At 440: (440 - 20 -
        // 18) / 4 = 100, with integer division dropping the 0.5; at 284: (284 - 20 - 6) / 2 = 129.
        return (contentWidth() - 20 - (columns() - 1) * 6) / columns();
    }

    private int cellX(int index) {
        // Index 5 with four columns, x 207 and cell width 100: column 1 gives 207 + 10 + 106 =
        // 323, and cellY(5) = 34 + 52 = 86.
        return contentX() + 10 + (index % columns()) * (cellWidth() + 6);
    }

    private int cellY(int index) {
        return 34 + (index / columns()) * (packHeight + 6);
    }

    private int singleTweaksY() {
        // Places the tweaks 22 px under the last preset row. With no presets, cellY(-1) divides -1
        // by columns, which Java truncates to 0, so row 0 is used.
        return cellY(FontManager.presets.size() - 1) + packHeight + 22;
    }

    private int tweakWidth() {
        // Three columns with two 6 px gaps plus 20 px of padding.
        return (contentWidth() - 20 - 12) / 3;
    }

    private int tweakX(int index) {
        return contentX() + 10 + (index % 3) * (tweakWidth() + 6);
    }

    private int tweakY(int index) {
        return singleTweaksY() + (index / 3) * 22;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        int left = contentX();
        int contentW = contentWidth();
        DrawUtil.fillRoundedRect(graphics, left, 8, contentW, this.field_22790 - 16, 7, 0xD80B0E15);
        DrawUtil.drawString(graphics, "PVP PACKS", left + 12, 18, 0xFFF5F7FB);
        DrawUtil.drawString(graphics, "click the mode you play - packs download from Modrinth on first use",
                left + 80, 18, 0xFF5E6779);

        String selected = FontManager.selectedPresetId();
        for (int i = 0; i < FontManager.presets.size(); i++) {
            FontManager.PvpPreset preset = FontManager.presets.get(i);
            int x = cellX(i);
            int y = cellY(i);
            int w = cellWidth();
            boolean active = preset.id().equals(selected);
            // Hover is off while busy is set, matching the click handler, which ignores
            // presets and tweaks then.
            boolean hovered = !FontManager.busy
                    && DrawUtil.isInside(mouseX, mouseY, x, y, w, packHeight);
            DrawUtil.fillRoundedRect(graphics, x, y, w, packHeight, 6,
                    active ? DrawUtil.lerpColor(0xE0131722, 0xFF3B82F6, 0.35F)
                            : hovered ? 0xF01B2130 : 0xE0131722);
            if (active) {
                DrawUtil.drawRoundedRect(graphics, x, y, w, packHeight, 6, 0xFF3B82F6);
            }
            DrawUtil.drawItemScaled(graphics, new class_1799(preset.icon()), x + 14, y + 15, 1.2F);
            DrawUtil.drawString(graphics, this.field_22793.method_27523(preset.id(), w - 32), x + 28, y + 10, 0xFFF5F7FB);
            int lineY = y + 24;
            // Wraps to w - 10 and stops once lineY passes y + 37, so at most two lines fit (y + 24
            // and y + 33); a third at y + 42 is dropped.
            for (class_5481 line : this.field_22793.method_1728(class_2561.method_43470(preset.description()), w - 10)) {
                if (lineY > y + packHeight - 9) {
                    break;
                }
                graphics.method_51430(this.field_22793, line, x + 6, lineY, 0xFF5E6779, false);
                lineY += 9;
            }
        }

        DrawUtil.drawString(graphics, "SINGLE TWEAKS (built into Useless)", left + 12, singleTweaksY() - 14, 0xFF9AA3B5);
        for (int i = 0; i < FontManager.tweaks.size(); i++) {
            FontManager.PvpTweak tweak = FontManager.tweaks.get(i);
            int x = tweakX(i);
            int y = tweakY(i);
            int w = tweakWidth();
            boolean enabled = FontManager.isTweakEnabled(tweak.id());
            boolean hovered = DrawUtil.isInside(mouseX, mouseY, x, y, w, 18);
            DrawUtil.fillRoundedRect(graphics, x, y, w, 18, 5,
                    enabled ? 0xFF3B82F6 : hovered ? 0xF01B2130 : 0xFF1B2130);
            DrawUtil.drawString(graphics, (enabled ? "✔ " : "") + tweak.label(), x + 6, y + 5, 0xFFF5F7FB);
        }

        // Nothing is drawn for empty status text; the colour switches while busy is set.
        if (!FontManager.statusText.isEmpty()) {
            DrawUtil.drawString(graphics,
                    this.field_22793.method_27523(FontManager.statusText, contentW - 24),
                    left + 12, this.field_22790 - 26,
                    FontManager.busy ? 0xFFFFD02F : 0xFF9AA3B5);
        }

        // Same rectangle as the Done test in method_25402: 82 px left of the content's right edge
        // and 32 px above the bottom.
        boolean doneHovered = DrawUtil.isInside(mouseX, mouseY, left + contentW - 82, this.field_22790 - 32, 72, 18);
        DrawUtil.fillRoundedRect(graphics, left + contentW - 82, this.field_22790 - 32, 72, 18, 5,
                doneHovered ? 0xFF5B9BFF : 0xFF3B82F6);
        DrawUtil.drawCenteredString(graphics, "Done", left + contentW - 46, this.field_22790 - 27, 0xFFF5F7FB);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        // The Done button is tested first so it still works while busy blocks the other
        // controls.
        if (DrawUtil.isInside(mouseX, mouseY, contentX() + contentWidth() - 82, this.field_22790 - 32, 72, 18)) {
            this.method_25419();
            return true;
        }
        // While busy, clicks on presets and tweaks fall through to super.
        if (!FontManager.busy) {
            // Presets are tested before tweaks; the first hit runs and consumes the click.
            for (int i = 0; i < FontManager.presets.size(); i++) {
                if (DrawUtil.isInside(mouseX, mouseY, cellX(i), cellY(i), cellWidth(), packHeight)) {
                    FontManager.applyPreset(FontManager.presets.get(i));
                    return true;
                }
            }
            for (int i = 0; i < FontManager.tweaks.size(); i++) {
                if (DrawUtil.isInside(mouseX, mouseY, tweakX(i), tweakY(i), tweakWidth(), 18)) {
                    FontManager.toggleTweak(FontManager.tweaks.get(i).id());
                    return true;
                }
            }
        }
        return super.method_25402(click, doubled);
    }
}
