package net.torrizo.uselessclient.modules;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1802;

/**
 * Renders every mob (and optionally players) upside down; see {@link #shouldFlip}.
 */
public class UpsideDownMobs extends ExperimentModule {

    private final BooleanSetting affectPlayers = addBooleanSetting("players", "Players too", true);

    public UpsideDownMobs() {
        super("exp_upside_down", "Dinnerbone World", "Every mob walks around upside down",
                () -> class_1802.field_8448);
    }

    /** True when this mob should be drawn flipped. */
    public static boolean shouldFlip(class_1309 entity) {
        // The lookup happens on every call, and a null module means nothing is flipped.
        UpsideDownMobs module = ModuleManager.getModule(UpsideDownMobs.class);
        // With "Players too" off, only entities that are not class_1657 instances are flipped.
        return module != null && module.isActive()
                && (module.affectPlayers.getValue2()
                || !(entity instanceof class_1657));
    }
}
