/*
 * Spawns client-side particles each tick by sampling random positions around the player's block in
 * four independent passes, each behind its own toggle. Each pass tests the block at a sample, and
 * often a neighbour, and spawns a particle with zero velocity arguments only on some hits, so
 * output varies from tick to tick. One mutable position and one random source serve every pass, so
 * each pass sets the position fully before reading it.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_5819;
import net.minecraft.class_9381;

// Client-side ambient particle effects.
public class VisualsModule extends Module {
    // leaves drop tinted particles using the block's tint color, or a default green without one
    private final BooleanSetting fallingLeaves = addBooleanSetting("falling_leaves", "Falling Leaves", true);
    private final SliderSetting leafRate = (SliderSetting) addDoubleSettingWithTooltip("leaf_rate", "Leaf Rate Multiplier", 1.0, 0.25, 4.0, 0.25, "x").visibleWhen(fallingLeaves::isEnabled);

    // mote in air near you when you're underground
    private final BooleanSetting caveDust = addBooleanSetting("cave_dust", "Cave Dust", true);
    /**
     * Multiplies a base of six dust attempts per tick and the product is truncated, so 0.25 gives
     * one attempt (1.5 cut to 1) and 4 gives 24.
     */
    private final SliderSetting dustDensity = (SliderSetting) addDoubleSettingWithTooltip("dust_density", "Dust Density", 1.0, 0.25, 4.0, 0.25, "x").visibleWhen(caveDust::isEnabled);
    /**
     * Half-width of the horizontal sample box in whole blocks; it also scales the vertical spread.
     */
    private final SliderSetting dustRadius = (SliderSetting) addDoubleSettingWithTooltip("dust_radius", "Dust Radius", 12.0, 4.0, 24.0, 1.0, " blocks").visibleWhen(caveDust::isEnabled);

    // sparkles next to ore blocks sampled around the player
    private final BooleanSetting oreSparkle = addBooleanSetting("ore_sparkle", "Ore Sparkles", true);

    // only fires on water under open sky while it rains in a biome with precipitation
    private final BooleanSetting waterCircles = addBooleanSetting("water_circles", "Water Circles", true);

    private final class_5819 random = class_5819.method_43047();

    public VisualsModule() {
        super("visuals", "Visuals", "Extra visuals including particle settings", () -> class_1802.field_27063, Category.VISUAL);
        this.hidden = true;
    }

    @Override
    public void onTick() {
        // Every pass reads blocks through the world, so nothing runs while the world or player is
        // null or method_1493 reports true.
        if (client.field_1687 == null || client.field_1724 == null || client.method_1493()) return;
        class_2338 center = client.field_1724.method_24515();
        class_2338.class_2339 pos = new class_2338.class_2339();

        if (fallingLeaves.isEnabled()) {
            // 40 samples at the default multiplier and 10 to 160 across the slider range; a sample
            // spawns only with a leaf tag hit, an open block from method_10074 and a one-in-eight
            // draw.
            int attempts = (int) (40 * leafRate.getValue().doubleValue());
            for (int i = 0; i < attempts; i++) {
                // x and z spread over 32 blocks recentred by 16, while y spreads over 16 recentred
                // by 4, so the box reaches further above the player than below.
                pos.method_10103(center.method_10263() + random.method_43048(32) - 16, center.method_10264() + random.method_43048(16) - 4,
                        center.method_10260() + random.method_43048(32) - 16);
                class_2680 state = client.field_1687.method_8320(pos);
                if (state.method_26164(class_3481.field_15503) && client.field_1687.method_8320(pos.method_10074()).method_26215() && random.method_43048(8) == 0) {
                    int color = client.method_1505().method_1697(state, client.field_1687, pos, 0);
                    if (color == -1) color = 0x48B518; // default green
                    // Tint colours carry no alpha, so the top byte is forced to 0xFF: the default
                    // 0x48B518 becomes 0xFF48B518. The particle starts 0.05 below the block.
                    client.field_1687.method_8406(class_9381.method_58256(class_2398.field_55880, 0xFF000000 | color),
                            pos.method_10263() + random.method_43058(), pos.method_10264() - 0.05D,
                            pos.method_10260() + random.method_43058(), 0, 0, 0);
                }
            }
        }

        // Both tests must pass, so a position failing method_8311 at height 70, or one passing it
        // at height 30, gets no dust.
        boolean underground = !client.field_1687.method_8311(center) && center.method_10264() < 60;
        if (caveDust.isEnabled() && underground) {
            int count = (int) (6 * dustDensity.getValue().doubleValue());
            int radius = dustRadius.getIntValue();
            for (int i = 0; i < count; i++) {
                // With radius 12 and draws between 0 and 1, x and z land within 12 blocks either
                // way while y runs from 2.16 below to 5.04 above the player, skewed up by the 0.3
                // offset.
                double x = client.field_1724.method_23317() + (random.method_43058() - 0.5D) * 2.0D * radius;
                double y = client.field_1724.method_23318() + (random.method_43058() - 0.3D) * radius * 0.6D;
                double z = client.field_1724.method_23321() + (random.method_43058() - 0.5D) * 2.0D * radius;
                pos.method_10102(x, y, z);
                if (client.field_1687.method_8320(pos).method_26215()) {
                    client.field_1687.method_8406(class_2398.field_23956, x, y, z, 0, 0, 0);
                }
            }
        }

        if (oreSparkle.isEnabled()) {
            for (int i = 0; i < 60; i++) {
                pos.method_10103(center.method_10263() + random.method_43048(16) - 8, center.method_10264() + random.method_43048(10) - 5,
                        center.method_10260() + random.method_43048(16) - 8);
                class_2680 state = client.field_1687.method_8320(pos);
                // 60 fixed samples in a 16 by 10 by 16 box; a block matching any of the three tags
                // must then pass a one-in-four draw.
                if ((state.method_26164(class_3481.field_28989) || state.method_26164(class_3481.field_29194) || state.method_26164(class_3481.field_23062)) && random.method_43048(4) == 0) {
                    // spawn on an adjacent open face so the sparkle shows instead of burying in the ore
                    for (class_2350 dir : class_2350.values()) {
                        class_2338 adj = pos.method_10093(dir);
                        if (client.field_1687.method_8320(adj).method_26215()) {
                            client.field_1687.method_8406(class_2398.field_29642,
                                    adj.method_10263() + random.method_43058(), adj.method_10264() + random.method_43058(), adj.method_10260() + random.method_43058(), 0, 0, 0);
                            // Faces are tried in the enum's declared order and the search stops at
                            // the first open one, so each hit yields at most one sparkle.
                            break;
                        }
                    }
                }
            }
        }

        if (waterCircles.isEnabled() && client.field_1687.method_8419()) {
            for (int i = 0; i < 20; i++) {
                pos.method_10103(center.method_10263() + random.method_43048(24) - 12, center.method_10264() + random.method_43048(8) - 4,
                        center.method_10260() + random.method_43048(24) - 12);
                // With 20 samples in a 24 by 8 by 24 box, all four checks must hold: the fluid
                // test at the sample, an open block above, method_8311 above, and the biome test.
                if (client.field_1687.method_8316(pos).method_15771() && client.field_1687.method_8320(pos.method_10084()).method_26215() && client.field_1687.method_8311(pos.method_10084()) && client.field_1687.method_23753(pos).comp_349().method_48163()) {
                    client.field_1687.method_8406(class_2398.field_11202, pos.method_10263() + random.method_43058(), pos.method_10264() + 0.95D,
                            pos.method_10260() + random.method_43058(), 0, 0, 0);
                }
            }
        }
    }

}
