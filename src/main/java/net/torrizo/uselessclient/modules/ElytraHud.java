/*
 * Visible only while the stack in slot class_1304.field_6174 is class_1802.field_8833, the same
 * item used as the module icon. It then shows remaining durability and, while method_6128 is true
 * and the setting is on, the horizontal speed.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1304;
import net.minecraft.class_1802;
import net.minecraft.class_332;

public class ElytraHud extends HudModule {
    /**
     * On by default; the speed line is added only while method_6128 is also true.
     */
    private final BooleanSetting showSpeed = addBooleanSetting("speed", "Show Speed while Gliding", true);

    public ElytraHud() {
        super("elytra_hud", "Elytra HUD", "Display the durability of your elytra and your gliding speed", () -> class_1802.field_8833, 0.005, 0.72, Category.UTILITY);
    }

    @Override
    public boolean isVisible() {
        return client.field_1724 != null && client.field_1724.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833);
    }

    @Override
    public void render(class_332 g, boolean preview) {
        // Also falls back to the sample when isVisible fails, so the code below never reads a null
        // player.
        if (preview || !isVisible()) {
            drawLines(g, List.of("Elytra: 412/432", "Speed: 28.5 b/s"));
            return;
        }
        var elytra = client.field_1724.method_6118(class_1304.field_6174);
        List<String> lines = new ArrayList<>();
        // method_7936 minus method_7919 over method_7936: values of 432 and 20 show "Elytra:
        // 412/432".
        lines.add("Elytra: " + (elytra.method_7936() - elytra.method_7919()) + "/" + elytra.method_7936());
        // 0.5 blocks per tick shows as "Speed: 10.0 b/s"; Locale.ROOT keeps the decimal point as a
        // dot in every locale.
        if (showSpeed.getValue2() && client.field_1724.method_6128()) {
            // Horizontal speed in blocks per second (20 ticks).
            lines.add(String.format(Locale.ROOT, "Speed: %.1f b/s", client.field_1724.method_18798().method_37267() * 20.0));
        }
        drawLines(g, lines);
    }
}
