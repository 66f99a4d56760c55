/*
 * Gives the overlay value used when rendering a shield: a red tint while the holder's shield is
 * disabled, and a flash while it is being raised. getShieldColor is static and looks the module up
 * itself, so renderers can call it without holding a module reference. Any case that does not
 * apply returns the default overlay, class_4608.field_21444.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4608;

public class ShieldColorsModule extends Module {

    private final BooleanSetting redWhileDisabled;
    private final BooleanSetting flashWhileRaising;
    private final BooleanSetting colorOthers;

    public ShieldColorsModule() {
        super("shieldcolors", "Shield Colors", "Colors shields red while disabled and flashes them while raising (not allowed on every server)", () -> class_1802.field_8255, Category.PVP, Category.VISUAL);
        this.hidden = true;
        this.locked = true;
        redWhileDisabled = addBooleanSetting("disabled", "Red While Disabled", true);

        flashWhileRaising = addBooleanSetting("raising", "Flash While Raising", true);

        colorOthers = addBooleanSetting("others", "Color Other Players' Shields", true);
    }

    public static int getShieldColor(class_1309 entity, class_1799 stack) {
        ShieldColorsModule module = ModuleManager.getModule(ShieldColorsModule.class);
        // Checks run from general to specific: module state first, then the item, then whether the
        // holder is a player.
        if (module == null || !module.isActive()) return class_4608.field_21444;
        if (!stack.method_31574(class_1802.field_8255)) return class_4608.field_21444;
        if (!(entity instanceof class_1657 player)) return class_4608.field_21444;

        boolean isSelf = player == mc.field_1724;
        if (!isSelf && !module.colorOthers.getValue()) return class_4608.field_21444;

        boolean onCooldown = isSelf
            ? player.method_7357().method_7904(stack)
            // Other players: use the tracked remaining shield-break time.
            : CombatTracker.shieldBreakRemaining(player.method_5667()) > 0;
        // The disabled check comes before the flash, so a shield that is on cooldown and also
        // being raised shows red while Red While Disabled is on.
        if (onCooldown && module.redWhileDisabled.getValue()) {
            return class_4608.method_23624(0.0F, true);
        }

        // Flashes only while the stack being tested is the one in use and method_6039 is still
        // false; the flash stops once that turns true.
        if (module.flashWhileRaising.getValue() && player.method_6115() && player.method_6030() == stack && !player.method_6039()) {
            return class_4608.method_23624(0.5F, false);
        }

        return class_4608.field_21444;
    }
}
