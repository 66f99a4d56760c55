/*
 * HUD layout of the W, A, S and D keys, optional mouse buttons with click rates, and an optional
 * spacebar. Each tile fades between its normal and pressed colours. render places the tiles on a
 * 24-pixel grid and gives each one a fixed index into pressAnimation. drawKey eases that value
 * towards 1 while the key is down and towards 0 otherwise. Width and height are derived from the
 * rows actually drawn.
 */
package net.torrizo.uselessclient.modules;

public class KeystrokesModule extends HudModule {
    private final BooleanSetting showMouse = addBooleanSetting("mouse", "Show Mouse Buttons", true);
    private final BooleanSetting showCps = (BooleanSetting) addBooleanSetting("cps", "Show CPS on Mouse", true)
            .visibleWhen(showMouse::getValue);
    private final BooleanSetting showSpace = addBooleanSetting("space", "Show Spacebar", true);
    private final ColorSetting pressedBackground = addColorSetting("pressed_bg", "Pressed Background", 0xD0FFFFFF);
    private final ColorSetting pressedText = addColorSetting("pressed_text", "Pressed Text", 0xFF000000);
    private final SliderSetting fadeSpeed = addDoubleSetting("fade", "Fade Speed", 0.25, 0.05, 1.0, 0.05);
    /**
     * There is one easing value per tile: indexes 0 to 3 for movement keys, 4 and 5 for the mouse,
     * and 6 for space. Two tiles given the same index would share one fade.
     */
    private final float[] pressAnimation = new float[7];

    public KeystrokesModule() {
        super("keystrokes", "Keystrokes", "Display your key presses", () -> net.minecraft.class_1802.field_8780, 0.005, 0.55, Category.PVP);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    @Override
    public void render(net.minecraft.class_332 g, boolean preview) {
        net.minecraft.class_315 o = client.field_1690;
        int size = 22;
        int gap = 2;
        drawKey(g, 0, o.field_1894, "W", size + gap, 0, size, size);
        drawKey(g, 1, o.field_1913, "A", 0, size + gap, size, size);
        drawKey(g, 2, o.field_1881, "S", size + gap, size + gap, size, size);
        drawKey(g, 3, o.field_1849, "D", (size + gap) * 2, size + gap, size, size);
        int y = (size + gap) * 2;
        int totalWidth = size * 3 + gap * 2;
        if (showMouse.getValue()) {
            // The two mouse tiles split the 70-pixel row minus the gap, so (70 - 2) / 2 gives 34
            // pixels each.
            int half = (totalWidth - gap) / 2;
            String left = showCps.getValue() ? InputTracker.clicksPerSecond() + " CPS" : "LMB";
            String right = showCps.getValue() ? InputTracker.rightClicksPerSecond() + " CPS" : "RMB";
            drawKey(g, 4, o.field_1886, left, 0, y, half, size);
            drawKey(g, 5, o.field_1904, right, half + gap, y, half, size);
            y += size + gap;
        }
        if (showSpace.getValue()) {
            drawKey(g, 6, o.field_1903, "-----", 0, y, totalWidth, 12);
            y += 12 + gap;
        }
        width = totalWidth;
        // The gap added after the last row is removed. With everything shown, y reaches 48 + 24 +
        // 14 = 86, so the height is 84.
        height = y - gap;
    }

    private void drawKey(net.minecraft.class_332 g, int index, net.minecraft.class_304 key, String label, int x, int y, int w, int h) {
        float target = key.method_1434() ? 1.0f : 0.0f;
        // Ease the press state towards the target for a fade effect
        pressAnimation[index] += (target - pressAnimation[index]) * fadeSpeed.getFloatValue();
        int bg = DrawUtil.lerpColor(backgroundColorSetting.getColor(), pressedBackground.getColor(), pressAnimation[index]);
        int fg = DrawUtil.lerpColor(textColorSetting.getColor(), pressedText.getColor(), pressAnimation[index]);
        // With the background off, a tile is still filled while its fade is above 0.01, so presses
        // and their fade-out stay visible.
        if (backgroundSetting.getValue() || pressAnimation[index] > 0.01f) {
            DrawUtil.fillRect(g, x, y, w, h, bg);
        }
        // The spacebar is drawn as a line instead of a label
        if (index == 6) {
            g.method_25294(x + w / 2 - 14, y + h / 2, x + w / 2 + 14, y + h / 2 + 1, fg);
            return;
        }
        // The label is centred assuming text 8 pixels high. The shadow is dropped once the tile is
        // at least half pressed.
        g.method_51433(client.field_1772, label, x + (w - client.field_1772.method_1727(label)) / 2, y + (h - 8) / 2, fg, textShadowSetting.getValue() && pressAnimation[index] < 0.5f);
    }
}
