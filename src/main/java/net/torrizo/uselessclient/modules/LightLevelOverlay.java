/*
 * Draws a light marker on nearby floor positions each world render. onTick flips a private enabled
 * flag when the bound key is clicked. render returns early when that flag is off or when the
 * holding conditions fail. Otherwise it scans a square of the chosen radius around the player,
 * eight layers from four below to three above. It filters each position by its block state, the
 * block beneath and the value in blockLight, then draws a coloured quad and an optional number.
 */
package net.torrizo.uselessclient.modules;

import java.util.OptionalDouble;

import net.minecraft.class_12179;
import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3489;

public class LightLevelOverlay extends Module implements WorldRenderDispatcher.WorldRenderable {
    private final SliderSetting radius = addDoubleSettingWithTooltip("radius", "Radius", 12.0D, 4.0D, 24.0D, 1.0D, " blocks");
    private final BooleanSetting showNumbers = addBooleanSetting("numbers", "Show Numbers", true);
    private final BooleanSetting onlySpawnable = addBooleanSetting("danger", "Only Spawnable Blocks", true);

    /**
     * Default key code 296; onTick uses consumeClick to switch the overlay on and off without
     * disabling the module.
     */
    private final MouseBindSetting toggleKey = addIntSetting("key", "Toggle Key", 296);

    private final BooleanSetting holdingLight = addBooleanSetting("holding_light", "Activate Holding Light Source", false);
    private final BooleanSetting holdingPickaxe = addBooleanSetting("holding_pickaxe", "Activate Holding Pickaxe", false);

    /**
     * Separate from module activation: starts true and only the toggle key flips it.
     */
    private boolean enabled = true;

    public LightLevelOverlay() {
        super("light_level_overlay", "Light Level Overlay", "Displays overlay indicating light levels", () -> class_1802.field_8810, Category.UTILITY, new Category[]{Category.VISUAL});
    }

    @Override
    public void onTick() {
        if (this.toggleKey.consumeClick()) this.enabled=!this.enabled;
    }

    @Override
    public void render(float tickDelta) {
        if (!this.enabled) return;

        // If either holding option is on, the overlay draws only while at least one enabled
        // holding condition matches.
        if (this.holdingLight.getValue() || this.holdingPickaxe.getValue()) {
            class_1799 mainHand = this.client.field_1724.method_6047();
            class_1799 offHand = this.client.field_1724.method_6079();
            // Light sources count in either hand and are checked against two items.
            boolean holdingLightSource = this.holdingLight.getValue() && (mainHand.method_31574(class_1802.field_8810) || offHand.method_31574(class_1802.field_8810) || mainHand.method_31574(class_1802.field_16539) || offHand.method_31574(class_1802.field_16539));
            // The tool check looks only at the main hand, against the class_3489.field_42614 tag.
            boolean holdingTool = this.holdingPickaxe.getValue() && mainHand.method_31573(class_3489.field_42614);
            if (!holdingLightSource && !holdingTool) return;
        }

        class_2338 origin = this.client.field_1724.method_24515();
        int range = this.radius.getIntValue();
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int x = -range; x <= range; x++) {
            for (int z = -range; z <= range; z++) {
                // Eight layers per column, so radius 12 checks 25 × 25 × 8 = 5000 positions every
                // frame.
                for (int y = -4; y <= 3; y++) {
                    // One mutable position is reused for every check instead of creating a new one
                    // each time.
                    pos.method_10103(origin.method_10263() + x, origin.method_10264() + y, origin.method_10260() + z);

                    class_2680 floor = this.client.field_1687.method_8320(pos.method_10074());
                    class_2680 state = this.client.field_1687.method_8320(pos);

                    // The position is kept only if its own state passes both checks here and the
                    // block below passes the upward-face check on the next line.
                    if (!state.method_26220(this.client.field_1687, pos).method_1110() || !state.method_26227().method_15769()) continue;
                    if (!floor.method_26206(this.client.field_1687, pos.method_10074(), class_2350.field_11036)) continue;

                    int blockLight = this.client.field_1687.method_8314(class_1944.field_9282, pos);
                    int skyLight = this.client.field_1687.method_8314(class_1944.field_9284, pos);
                    // Only blockLight decides whether a spot counts as spawnable; skyLight affects
                    // only the colour.
                    boolean spawnable = blockLight == 0;
                    if (this.onlySpawnable.getValue() && !spawnable) continue;

                    // Spawnable spots are yellow when skyLight is above 7 and red otherwise; lit
                    // spots are green.
                    int color = spawnable ? (skyLight > 7 ? 0xFFFFDD00 : 0xFFFF3030) : 0xFF30D060;

                    // The quad sits 0.01 above the block's base and is inset 0.1 from each edge.
                    double y2 = pos.method_10264() + 0.01D;
                    class_12180.method_75548(new class_243(pos.method_10263() + 0.1D, y2, pos.method_10260() + 0.1D), new class_243(pos.method_10263() + 0.9D, y2, pos.method_10260() + 0.9D), class_2350.field_11036, class_12179.method_75536(color, 1.5F));
                    if (this.showNumbers.getValue()) {
                        // The number is the value of blockLight, drawn 0.25 above the quad.
                        class_12180.method_75551(String.valueOf(blockLight), new class_243(pos.method_10263() + 0.5D, y2 + 0.25D, pos.method_10260() + 0.5D), new class_12187.class_12188(color, 0.4F, OptionalDouble.empty()));
                    }
                }
            }
        }
    }
}
