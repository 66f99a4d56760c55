/*
 * Spawns one tick's worth of cosmetic particles around a player for a named effect, chosen by
 * exact string match in a single switch. Unknown names do nothing, and a null name throws
 * NullPointerException from the switch. The running tick count both rate-limits effects through
 * modulo gates and drives the angles, while accent tints the colored effects. Random offsets come
 * from the world's own random source, and orbiting effects add player.method_5628() to their
 * angle, so two players on the same tick are out of phase.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1657;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;

final class ParticleEffects {
    private ParticleEffects() {
    }

    static void spawnEffect(class_638 world, class_1657 player, String effect, int accent, int tick, boolean firstPerson) {
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        // Base angle in radians: 0.3 per tick, so one full turn takes about 21 ticks (2π/0.3 ≈
        // 20.9).
        double a = tick * 0.3 + player.method_5628();
        class_5819 rng = world.field_9229;
        switch (effect) {
            case "Hearts":
            case "Notes":
            case "Enchant":
            case "Blue Sparks":
                // These four share one path and emit one particle every third tick, e.g. ticks 0,
                // 3 and 6.
                if (tick % 3 != 0) {
                    return;
                }

                class_2400 particle = switch (effect) {
                    case "Hearts" -> class_2398.field_11201;
                    case "Notes" -> class_2398.field_11224;
                    case "Enchant" -> class_2398.field_11215;
                    // Blue Sparks falls to the default and uses the same particle as Lightning.
                    default -> class_2398.field_29644;
                };
                // Radius 0.7 around the player; height climbs with tick%30 from y+0.2 to y+1.65 at
                // 29, then snaps back.
                world.method_8406(particle, x + Math.cos(a) * 0.7, y + 0.2 + (tick % 30) / 20.0, z + Math.sin(a) * 0.7, 0.0, 0.02, 0.0);
                break;
            case "Flame Ring":
            case "Soul Fire":
                class_2400 fire = effect.equals("Flame Ring") ? class_2398.field_27783 : class_2398.field_22246;

                // Two particles at angle and angle+π sit on opposite sides of a 0.75 circle every
                // tick, with no rate gate.
                for (int i = 0; i < 2; i++) {
                    double angle = a + i * Math.PI;
                    world.method_8406(fire, x + Math.cos(angle) * 0.75, y + 0.1, z + Math.sin(angle) * 0.75, 0.0, 0.01, 0.0);
                }
                break;
            case "Snow":
                if (tick % 2 == 0) {
                    // (r - 0.5) * 1.4 spreads the spawn point ±0.7 on x and z for draws r between
                    // 0 and 1.
                    world.method_8406(class_2398.field_28013, x + (rng.method_43058() - 0.5) * 1.4, y + 2.3, z + (rng.method_43058() - 0.5) * 1.4, 0.0, -0.03, 0.0);
                }
                break;
            case "Cherry Blossom":
                if (tick % 3 == 0) {
                    world.method_8406(class_2398.field_43379, x + (rng.method_43058() - 0.5) * 1.2, y + 2.2, z + (rng.method_43058() - 0.5) * 1.2, 0.0, 0.0, 0.0);
                }
                break;
            case "Galaxy":
                for (int i = 0; i < 2; i++) {
                    double angle = a * 1.4 + i * Math.PI;
                    double orbit = Math.sin(angle) * 0.35;
                    // The first strand uses the accent and the second a fixed color; & 16777215
                    // keeps only the low 24 bits before class_2390 is built.
                    int color = i == 0 ? accent : -5153537;
                    // Centre height drops from 1.0 to 0.4 in first person, and orbit bobs it ±0.35
                    // using the same angle.
                    world.method_8406(
                            new class_2390(color & 16777215, 0.8F),
                            x + Math.cos(angle) * 0.85,
                            y + (firstPerson ? 0.4 : 1.0) + orbit,
                            z + Math.sin(angle) * 0.85,
                            0.0,
                            0.0,
                            0.0
                    );
                }

                if (tick % 6 == 0) {
                    world.method_8406(
                            class_2398.field_11207,
                            x + (rng.method_43058() - 0.5) * 1.6,
                            y + rng.method_43058() * 2.0,
                            z + (rng.method_43058() - 0.5) * 1.6,
                            0.0,
                            0.005,
                            0.0
                    );
                }
                break;
            case "Rainbow Helix":
            case "Color Helix":
                // Rise ramps over 40 ticks up to 2.1, or 1.0 in first person: tick 20 gives 0.5 *
                // 2.1 = 1.05.
                double rise = (tick % 40) / 40.0 * (firstPerson ? 1.0 : 2.1);

                for (int i = 0; i < 2; i++) {
                    double angle = tick * 0.35 + i * Math.PI;
                    // The first argument cycles from 0 to 1 every 60 ticks, and the second strand
                    // is shifted half a cycle: tick 45 gives 0.75 and (0.75 + 0.5) % 1 = 0.25.
                    int color = effect.equals("Rainbow Helix")
                            ? class_3532.method_15369((float)((tick % 60) / 60.0 + i * 0.5) % 1.0F, 0.85F, 1.0F)
                            : accent;
                    world.method_8406(new class_2390(color & 16777215, 0.9F), x + Math.cos(angle) * 0.6, y + rise, z + Math.sin(angle) * 0.6, 0.0, 0.0, 0.0);
                }
                break;
            case "Glow Halo":
                // Skipped entirely in first person; three points 120° apart on a 0.38 circle, 0.25
                // above y plus player.method_17682().
                if (tick % 2 == 0 && !firstPerson) {
                    for (int i = 0; i < 3; i++) {
                        double angle = a + i * (Math.PI * 2.0 / 3.0);
                        world.method_8406(
                                new class_2390(accent & 16777215, 0.7F),
                                x + Math.cos(angle) * 0.38,
                                y + player.method_17682() + 0.25,
                                z + Math.sin(angle) * 0.38,
                                0.0,
                                0.0,
                                0.0
                        );
                    }
                }
                break;
            case "Lightning":
                if (tick % 10 == 0) {
                    // A burst of six every 10 ticks, inside a 1 by 1 footprint and up to 2 high.
                    for (int i = 0; i < 6; i++) {
                        world.method_8406(
                                class_2398.field_29644,
                                x + (rng.method_43058() - 0.5),
                                y + rng.method_43058() * 2.0,
                                z + (rng.method_43058() - 0.5),
                                0.0,
                                0.0,
                                0.0
                        );
                    }
                }
                break;
            case "Fireflies":
                if (tick % 8 == 0) {
                    world.method_8406(
                            class_2398.field_56509,
                            x + (rng.method_43058() - 0.5) * 2.0,
                            y + 0.4 + rng.method_43058() * 1.6,
                            z + (rng.method_43058() - 0.5) * 2.0,
                            0.0,
                            0.0,
                            0.0
                    );
                }
                break;
            case "Ender":
                if (tick % 2 == 0) {
                    // Unlike the other cases, the three trailing arguments are random too, and the
                    // middle one is never positive for draws between 0 and 1.
                    world.method_8406(
                            class_2398.field_11214,
                            x + (rng.method_43058() - 0.5) * 1.2,
                            y + rng.method_43058() * 2.0,
                            z + (rng.method_43058() - 0.5) * 1.2,
                            (rng.method_43058() - 0.5) * 0.6,
                            -rng.method_43058() * 0.4,
                            (rng.method_43058() - 0.5) * 0.6
                    );
                }
                break;
            case "Totem":
                if (tick % 4 == 0) {
                    // Doubling the base angle makes this orbit turn twice as fast as the others
                    // built on a.
                    double angle = a * 2.0;
                    world.method_8406(class_2398.field_11220, x + Math.cos(angle) * 0.6, y + 0.3, z + Math.sin(angle) * 0.6, 0.0, 0.12, 0.0);
                }
                break;
            default:
                break;
        }
    }
}
