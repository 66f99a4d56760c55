/*
 * Supplies three static queries that render code can call: whether the first-person fire overlay
 * is hidden, how far it is shifted down, and how large flames are drawn. Each query fetches the
 * module from ModuleManager and returns the unchanged value (not hidden, offset 0, scale 1) when
 * the module is absent or inactive, so callers need no checks of their own.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1294;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class NoFireModule extends Module {

    public final BooleanSetting firstPerson      = addBooleanSetting("first_person",    "Hide Fire Overlay (First Person)",      true);
    public final BooleanSetting onlyFireResistance = addBooleanSetting("only_fire_res", "Only Hide with Fire Resistance",         false);
    public final SliderSetting  fireHeight       = addDoubleSetting ("fire_height",     "Fire Height (when shown)",              0.40, 0.10, 1.00, 0.05, "x");
    public final SliderSetting  flameSize        = addDoubleSetting ("flame_size",      "Flame Size",                            0.50, 0.10, 1.00, 0.05, "x");

    public NoFireModule() {
        super("no_fire", "No Fire", "No fire on your screen, smaller flames on burning entities",
                () -> class_1802.field_8884, Category.PVP, new Category[]{Category.VISUAL});
        locked = true;
        hidden = true;
    }

    @Override public boolean isDefaultEnabled() { return true; }

    public static boolean shouldHideFire() {
        NoFireModule m = ModuleManager.getModule(NoFireModule.class);
        // With onlyFireResistance off, the overlay is hidden once these checks pass. With it on,
        // the overlay is hidden only if a field_1724 player exists and method_6059 reports
        // class_1294.field_5918 on that player.
        if (m == null || !m.isActive() || !m.firstPerson.getValue2()) return false;
        class_746 player = class_310.method_1551().field_1724;
        return !m.onlyFireResistance.getValue2()
                || (player != null && player.method_6059(class_1294.field_5918));
    }

    public static float getFireOffset() {
        NoFireModule m = ModuleManager.getModule(NoFireModule.class);
        // The offset is half of the fraction the slider removes. The default 0.40 gives (1 - 0.40)
        // * 0.5 = 0.30, and 1.00 gives 0.
        return (m == null || !m.isActive()) ? 0f : (1f - m.fireHeight.getFloatValue()) * 0.5f;
    }

    public static float getFlameScale() {
        NoFireModule m = ModuleManager.getModule(NoFireModule.class);
        return (m == null || !m.isActive()) ? 1f : m.flameSize.getFloatValue();
    }
}
