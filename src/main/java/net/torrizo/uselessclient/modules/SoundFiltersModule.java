/*
 * Exposes reverb and underwater-muffle options for the sound code, plus isPlayerUnderground, which
 * that code can use to limit reverb to underground areas.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_2338;

public class SoundFiltersModule extends Module {

    public final ChoiceSetting reverbType;
    public final SliderSetting reverbAmount;
    public final BooleanSetting muffleUnderwater;
    public final BooleanSetting onlyReverbUnderground;

    public SoundFiltersModule() {
        super("soundfilters", "Sound Filters", "Adds sound enhancing features / reverb", () -> class_1802.field_8643, Category.UTILITY);
        // Off is one of the choices, so reverb can be turned off without disabling the module.
        reverbType = addModeSetting("reverb", "Reverb", "Cave", "Off", "Room", "Cave", "Hall", "Arena");

        reverbAmount = addDoubleSetting("gain", "Reverb Amount", 0.3, 0.05, 1.0, 0.05);

        muffleUnderwater = addBooleanSetting("underwater", "Muffle Underwater", true);

        onlyReverbUnderground = addBooleanSetting("caves_only", "Only Reverb Underground", true);
    }

    public boolean isPlayerUnderground() {
        if (mc.field_1724 == null || mc.field_1687 == null) return false;
        class_2338 pos = mc.field_1724.method_24515();
        // Underground means the method_8311 check on the player's block position fails and the
        // player's y is below 62; a player at y 70 is never underground, whatever is overhead.
        return !mc.field_1687.method_8311(pos) && mc.field_1724.method_23318() < 62;
    }
}
