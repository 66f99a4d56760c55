/*
 * Draws a short vertical class_12178 line and a name label above the head of each other player
 * that method_5722 reports as allied with the local player. Both are tinted with that player's
 * method_22861 color. As a WorldRenderable, render receives the frame's tickDelta and uses it to
 * interpolate each player between the previous and current position.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_12178;
import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3532;

public class TeamTrackerModule extends Module implements WorldRenderDispatcher.WorldRenderable {

    private final BooleanSetting showThroughWalls =
            addBooleanSetting("walls", "Show Through Walls", true);
    private final BooleanSetting showDistance =
            addBooleanSetting("distance", "Show Distance", true);

    public TeamTrackerModule() {
        super("team_tracker", "Team Tracker", "Add indicator to see teammate location",
                () -> class_1802.field_8128, Category.PVP, new Category[]{Category.SERVER});
    }

    @Override
    public void render(float tickDelta) {
        if (client.field_1724.method_5781() == null) return; // only draw if on a team

        for (class_1657 player : client.field_1687.method_18456()) {
            if (player == client.field_1724) continue;
            if (!player.method_5722(client.field_1724)) continue; // only draw for allied players

            // interpolated render position above the head
            class_243 renderPos = new class_243(
                    class_3532.method_16436(tickDelta, player.field_6014, player.method_23317()),
                    class_3532.method_16436(tickDelta, player.field_6036, player.method_23318()) + player.method_17682() + 0.9,
                    class_3532.method_16436(tickDelta, player.field_5969, player.method_23321()));

            // Forces the alpha byte to 0xFF, whatever the team color value holds.
            int color = 0xFF000000 | player.method_22861();

            // The anchor sits 0.9 above the top of the player's method_17682 height. The line runs
            // from 0.6 above the anchor down to it, and the label sits 0.9 above the anchor.
            class_12178 tracer = class_12180.method_75556(renderPos.method_1031(0.0, 0.6, 0.0), renderPos, color, 4.0F);
            // The int cast truncates the distance, so 12.8 is shown as "12m".
            class_12178 icon = class_12180.method_75551(
                    player.method_5477().getString() + (showDistance.getValue2() ? " " + (int) player.method_5739(client.field_1724) + "m" : ""),
                    renderPos.method_1031(0.0, 0.9, 0.0),
                    class_12187.class_12188.method_75566(color));

            // With this toggle off, the line and label are still built, but method_75533 is not
            // called on them.
            if (showThroughWalls.getValue2()) {
                tracer.method_75533();
                icon.method_75533();
            }
        }
    }
}
