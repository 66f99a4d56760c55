/*
 * Reads the local player's ping from the connection's player-list entry, or uses 0 when there is
 * no player, connection or entry. With colouring on, it lays out its own box instead of calling
 * drawBoxedText.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_640;

public class PingModule extends HudModule {

    private final BooleanSetting colorByPing = addBooleanSetting("colored", "Color by Ping", true);

    public PingModule() {
        super("ping", "Ping", "Display your ping to the server", () -> class_1802.field_8634, 0.005, 0.28, Category.PVP, Category.SERVER);
    }

    @Override
    public void render(class_332 context, boolean editor) {

        int ping = 0;
        if (client.field_1724 != null && client.method_1562() != null) {
            class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
            if (entry != null) ping = entry.method_2959();
        }

        // When method_47392 is true, the text shows 0 ms, but the colour below is still chosen
        // from the real ping value.
        String text = (client.method_47392() ? 0 : ping) + " ms";

        if (colorByPing.getValue2()) {
            // Example: 59 gets the first colour, 150 the third, and anything from 200 up the last.
            int color = ping < 60 ? 0xFF55FF55 :
                        ping < 120 ? 0xFFFFFF55 :
                        ping < 200 ? 0xFFFFAA00 : 0xFFFF5555;

            String withBrackets = applyBrackets(text);
            int w = client.field_1772.method_1727(withBrackets);
            // The box is at least 56 wide, with 6 px of padding on each side of the text. Its
            // height is fixed at 18, and the text sits at y 5.
            width = Math.max(56, w + 12);
            height = 18;

            if (backgroundSetting.getValue2()) {
                DrawUtil.fillRect(context, 0, 0, width, height, backgroundColorSetting.getColor());
            }

            // Centres the text: a width of 56 and text 30 wide give tx = 13.
            int tx = (width - w) / 2;
            int ty = 5;
            context.method_51433(client.field_1772, withBrackets, tx, ty, color, textShadowSetting.getValue2());
        } else {
            drawBoxedText(context, text);
        }
    }
}
