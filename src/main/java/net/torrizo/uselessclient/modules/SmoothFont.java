/*
 * Applies the chosen font through FontManager.setFont when the selection changes, checked each
 * tick, and switches to Minecraft when the module is disabled.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class SmoothFont extends Module {

    private final ChoiceSetting font = addModeSetting("font", "Font",
            "Lato", "Lato", "Quicksand");

    public SmoothFont() {
        super("font", "Smooth Font", "Smooth font instead of the pixel font (Lato or Quicksand)", () -> class_1802.field_8674, Category.VISUAL);
        hidden = true;
    }

    private String lastFont;

    @Override
    public void onTick() {
        if (!font.getSelected().equals(lastFont)) {
            // While method_18506 is non-null the change is deferred. lastFont stays unchanged, so
            // a later tick retries.
            if (client.method_18506() != null) {
                return;
            }
            lastFont = font.getSelected();
            FontManager.setFont(lastFont);
        }
    }

    @Override
    protected void onDisable() {
        // Clearing lastFont makes the first tick after re-enabling apply the selection again.
        lastFont = null;
        FontManager.setFont("Minecraft");
    }
}
