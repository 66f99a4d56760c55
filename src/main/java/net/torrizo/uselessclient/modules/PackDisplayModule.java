/*
 * Lists the display names of the packs returned by method_14444 on the HUD, skipping a fixed set
 * of built-in ids and stripping formatting codes. If nothing is left, it shows "Default". The list
 * is reversed before drawing.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_3288;
import net.minecraft.class_332;

public class PackDisplayModule extends HudModule {
    public PackDisplayModule() {
        super("pack_display", "Pack Display",
                "Displays your current texture pack",
                () -> class_1802.field_8892, 0.005, 0.40, Category.VISUAL);
    }

    @Override
    public void render(class_332 context, boolean editor) {

        List<String> lines = new ArrayList<>();
        for (class_3288 pack : client.method_1520().method_14444()) {
            String id = pack.method_14463();

            if (id.equals("vanilla") ||
                    id.startsWith("fabric") ||
                    id.equals("server") ||
                    id.startsWith("mod_resources") ||
                    id.equals("programmer_art") ||
                    id.equals("high_contrast")) {
                continue;
            }

            // The regex removes each section sign together with the character after it, so "§aMy
            // Pack" becomes "My Pack".
            lines.add(pack.method_14457().getString().replaceAll("§.", ""));
        }

        if (lines.isEmpty()) lines.add("Default");

        // Reversing means the last pack returned by method_14444 is drawn on the top line.
        Collections.reverse(lines);

        drawLines(context, lines);
    }
}
