/*
 * Draws health as text plus a bar in its own box, sizing the box to the text with an 80 minimum.
 * Preview mode, or having no player, uses the sample values 16, 20 and 4.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class HealthBarHud extends HudModule {

    public HealthBarHud() {
        super("health_bar", "Health Bar", "Display your health as a bar and a number", () -> class_1802.field_8463, 0.005, 0.67, Category.PVP);
    }

    @Override
    public void render(class_332 g, boolean preview) {
        var player = client.field_1724;
        float health = preview || player == null ? 16 : player.method_6032();
        float max = preview || player == null ? 20 : player.method_6063();
        float absorption = preview || player == null ? 4 : player.method_6067();
        // Each value is rounded up, so 15.5 reads 16; the absorption part appears only when it is
        // above 0.
        String text = "❤ " + (int) Math.ceil(health) + "/" + (int) Math.ceil(max) + (absorption > 0 ? " §e+" + (int) Math.ceil(absorption) : "");
        width = Math.max(80, client.field_1772.method_1727(text) + 12);
        height = 22;
        if (backgroundSetting.getValue2()) {
            DrawUtil.fillRect(g, 0, 0, width, height, backgroundColorSetting.getColor());
        }
        g.method_51433(client.field_1772, text, 6, 4, textColorSetting.getColor(), textShadowSetting.getValue2());
        // Bar under the text: red for health, then yellow for absorption, both in parts of max.
        int barWidth = width - 12;
        // Example: width 80 gives barWidth 68; 16 of 20 fills 54 pixels and absorption 4 adds 14.
        // Each part is capped at the whole bar, and max 0 draws no fill.
        int healthWidth = max > 0 ? Math.round(barWidth * Math.min(1.0F, health / max)) : 0;
        int absorptionWidth = max > 0 ? Math.round(barWidth * Math.min(1.0F, absorption / max)) : 0;
        DrawUtil.fillRect(g, 6, 15, barWidth, 3, 0x60000000);
        DrawUtil.fillRect(g, 6, 15, healthWidth, 3, 0xFFFF5555);
        DrawUtil.fillRect(g, 6 + healthWidth, 15, Math.min(absorptionWidth, barWidth - healthWidth), 3, 0xFFFFD43B);
    }
}
