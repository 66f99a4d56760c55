/*
 * Adds extra particles around a living entity on request. spawnHitParticles repeats the
 * field_11208 and field_11205 bursts according to the multiplier and toggles. While the player is
 * sprinting and the sprint-hit toggle is on, it also scatters twelve class_2390 particles in the
 * chosen color over the entity's box.
 */
package net.torrizo.uselessclient.modules;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_2390;
import net.minecraft.class_2398;

public class ParticlesModule extends Module {
    private final SliderSetting multiplier = addDoubleSetting("multiplier", "Multiplier", 2, 1, 10, 1, "x");
    private final BooleanSetting alwaysSharp = addBooleanSetting("always_sharp", "Always Sharp Particles", true);
    private final BooleanSetting alwaysCrit = addBooleanSetting("always_crit", "Always Crit Particles", false);
    public final BooleanSetting hideOwnEffects = addBooleanSetting("hide_own_effects", "Hide Own Potion Particles (Clean View)", false);
    private final BooleanSetting sprintHit = addBooleanSetting("sprint_hit", "Sprint Hit Particle", true);
    private final ColorSetting sprintHitColor = (ColorSetting) addColorSetting("sprint_hit_color", "Sprint Hit Particle Color", 0xFF2F7DF6).visibleWhen((BooleanSupplier) sprintHit::getValue2);

    public ParticlesModule() {
        super("particles", "Particles", "Customize particle settings", () -> class_1802.field_8183, Category.VISUAL, new Category[]{Category.PVP});
        hidden = true;
    }

    public void spawnHitParticles(class_1297 entity) {
        // Stops for non-class_1309 entities or when there is no field_1724 player, because every
        // later step reads that player.
        if (!isActive() || !(entity instanceof class_1309) || client.field_1724 == null) return;

        int count = multiplier.getIntValue();
        // The loop runs count - 1 times and the two lines after it add one more round. With
        // alwaysSharp on, a multiplier of 3 gives three field_11208 bursts, and a multiplier of 1
        // skips the loop entirely.
        for (int i = 0; i < count - 1; i++) {
            // Inside the loop, field_11205 also fires when the player has positive field_6017 and
            // is neither method_24828 nor method_5624, even with alwaysCrit off. The final round
            // after the loop fires it only for alwaysCrit.
            if ((client.field_1724.field_6017 > 0.0D && !client.field_1724.method_24828() && !client.field_1724.method_5624()) || alwaysCrit.getValue2())
                client.field_1713.method_3061(entity, class_2398.field_11205);
            if (alwaysSharp.getValue2())
                client.field_1713.method_3061(entity, class_2398.field_11208);
        }
        if (alwaysSharp.getValue2()) client.field_1713.method_3061(entity, class_2398.field_11208);
        if (alwaysCrit.getValue2()) client.field_1713.method_3061(entity, class_2398.field_11205);

        if (sprintHit.getValue2() && client.field_1724.method_5624()) {
            // The alpha byte is masked off, so only the RGB part of the chosen color reaches
            // class_2390, with 1.2F as its second argument.
            class_2390 particle = new class_2390(sprintHitColor.getColor() & 0x00FFFFFF, 1.2F);
            // Each point shifts x and z by up to half of method_17681 either way, and y upward by
            // up to method_17682 from the entity's base.
            for (int i = 0; i < 12; i++)
                client.field_1687.method_8406(particle,
                        entity.method_23317() + (Math.random() - 0.5D) * entity.method_17681(),
                        entity.method_23318() + Math.random() * entity.method_17682(),
                        entity.method_23321() + (Math.random() - 0.5D) * entity.method_17681(), 0, 0, 0);
        }
    }
}
