/*
 * Draws entity outlines each frame for entities within range whose type is switched on, with a key
 * toggling a separate flag. For each shown entity, render interpolates the position, moves the box
 * there and picks a color. It then draws the box, followed by an optional eye-height line and
 * look-direction line. isTypeEnabled maps entity classes to settings, and clampToBox supports the
 * reach check.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_12179;
import net.minecraft.class_12180;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1802;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import org.lwjgl.glfw.GLFW;

public class Hitbox extends Module implements WorldRenderDispatcher.WorldRenderable {

    private final ColorSetting color = addColorSetting("color", "Hitbox Color", 0xFFFFFFFF);
    private final ColorSetting targetColor = addColorSetting("target", "Targeted Entity Color", 0xFF2F7DF6);
    private final BooleanSetting inRangeHighlight = addBooleanSetting("in_range", "Color When in Attack Range", true);
    private final ColorSetting inRangeColor = (ColorSetting) addColorSetting("in_range_color", "In-Range Color", 0xFFFF4545)
            .visibleWhen(inRangeHighlight::getValue);
    private final BooleanSetting eyeLine = addBooleanSetting("eye_line", "Show Look Direction", true);
    private final BooleanSetting eyeLevel = addBooleanSetting("eye_level", "Show Eye Level", true);
    private final ColorSetting eyeLevelColor = (ColorSetting) addColorSetting("eye_level_color", "Eye Level Color", 0xFFFF3030)
            .visibleWhen(eyeLevel::getValue);

    private final BooleanSetting players = addBooleanSetting("players", "Player hitboxes", true);
    private final BooleanSetting monsters = addBooleanSetting("monsters", "Monster hitboxes", true);
    private final BooleanSetting animals = addBooleanSetting("animals", "Animal hitboxes", true);
    private final BooleanSetting items = addBooleanSetting("items", "Item Drop hitboxes", false);
    private final BooleanSetting projectiles = addBooleanSetting("projectiles", "Projectile hitboxes", true);

    private final MouseBindSetting toggleKey = addIntSetting("toggle", "Toggle Hitboxes", GLFW.GLFW_KEY_UNKNOWN);

    /**
     * Flipped by the toggle key in onTick. It starts true, and render draws nothing while it is
     * false.
     */
    private boolean enabled3 = true;

    private final BooleanSetting selfHitbox = addBooleanSetting("self", "Own Hitbox (Third Person)", false);
    private final SliderSetting range = addDoubleSettingWithTooltip("range", "Range", 32, 4, 128, 4, " blocks");
    private final SliderSetting lineWidth = addDoubleSetting("width", "Line Width", 2, 1, 5, 0.5);

    /**
     * Returns the point of the box closest to point by clamping each axis into its min..max range;
     * a point already inside comes back unchanged.
     */
    private static class_243 clampToBox(class_238 box, class_243 point) {
        return new class_243(
                class_3532.method_15350(point.field_1352, box.field_1323, box.field_1320),
                class_3532.method_15350(point.field_1351, box.field_1322, box.field_1325),
                class_3532.method_15350(point.field_1350, box.field_1321, box.field_1324)
        );
    }

    public Hitbox() {
        super("hitbox", "Hitbox", "Adds hitboxes around entities", () -> class_1802.field_8483, Category.PVP, Category.VISUAL);
    }

    @Override
    public void onTick() {
        if (toggleKey.consumeClick()) {
            enabled3 = !enabled3;
        }
    }

    @Override
    public void render(float partialTicks) {
        if (!enabled3) return;

        class_1297 target = client.field_1692;

        for (class_1297 entity : client.field_1687.method_18112()) {
            // Check entity range and if it is visible by client
            if (!((entity == client.field_1724 && (!selfHitbox.getValue() || client.field_1690.method_31044().method_31034())) ||
                    (entity.method_5739(client.field_1724) > range.getValue()) || !isTypeEnabled(entity)) && !entity.method_5767()) {

                class_243 pos = new class_243(
                        class_3532.method_16436(partialTicks, entity.field_6014, entity.method_23317()),
                        class_3532.method_16436(partialTicks, entity.field_6036, entity.method_23318()),
                        class_3532.method_16436(partialTicks, entity.field_5969, entity.method_23321())
                );

                // Render the entity box
                class_238 originalBox = entity.method_5829();
                // The method_5829 box is shifted by pos minus method_73189, which moves it to the
                // interpolated position.
                class_238 box = originalBox.method_997(pos.method_1020(entity.method_73189()));
                // The targeted color is chosen first, and the in-range check below can override
                // it.
                int hitboxColor = (entity == target) ? targetColor.getColor() : color.getColor();

                // Highlight if in melee range
                if (inRangeHighlight.getValue() && entity != client.field_1724 && entity instanceof class_1309) {
                    // Compares the squared distance from the player's method_33571 point to the
                    // nearest point of the box against method_55755 squared, so reach 3 means
                    // within 9. Squaring both sides avoids a square root.
                    double dist = client.field_1724.method_33571().method_1025(clampToBox(entity.method_5829(), client.field_1724.method_33571()));
                    if (dist <= Math.pow(client.field_1724.method_55755(), 2)) {
                        hitboxColor = inRangeColor.getColor();
                    }
                }

                class_12180.method_75541(box,
                    class_12179.method_75536(hitboxColor, lineWidth.getFloatValue()));

                // Horizontal eye-height lines
                if (eyeLevel.getValue() && entity instanceof class_1309) {
                    // Eye height is added to the interpolated Y. The line spans the box from its
                    // min X/Z corner to its max corner at that height.
                    double eyePhysicalY = pos.field_1351 + entity.method_5751();
                    class_12180.method_75548(
                            new class_243(box.field_1323, eyePhysicalY, box.field_1321),
                            new class_243(box.field_1320, eyePhysicalY, box.field_1324),
                        class_2350.field_11036,
                        class_12179.method_75536(eyeLevelColor.getColor(), lineWidth.getFloatValue())
                    );
                }

                // Look direction line
                if (eyeLine.getValue() && entity instanceof class_1309) {
                    class_243 eyePos = pos.method_1031(0.0D, entity.method_5751(), 0.0D);
                    // The look vector at partialTicks is scaled by 2, so the line runs two units
                    // from the eyes. Its color is fixed rather than a setting.
                    class_243 lookDir = entity.method_5828(partialTicks).method_1021(2.0);
                    class_12180.method_75546(eyePos, eyePos.method_1019(lookDir), 0xFF3F76E4, lineWidth.getFloatValue());
                }
            }
        }
    }

    /**
     * Order matters: class_1657 and class_1569 are tested before the broader class_1309, so the
     * animals option covers only living entities that match neither. Anything that matches no
     * check returns false and is never drawn.
     */
    private boolean isTypeEnabled(class_1297 entity) {
        if (entity instanceof class_1657) return players.getValue();
        if (entity instanceof class_1569) return monsters.getValue();
        if (entity instanceof class_1309) return animals.getValue(); // Other living entities
        if (entity instanceof class_1542) return items.getValue();
        if (entity instanceof class_1676) return projectiles.getValue();
        return false;
    }
}
