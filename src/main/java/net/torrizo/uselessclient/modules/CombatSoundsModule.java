/*
 * Plays a sound on combat events through a listener registered in the constructor. For each event,
 * onCombatEvent picks the matching choice setting and computes a gain. It first passes the
 * setting's key to CombatSounds.play. Only when that returns false does it fall back to playSound,
 * which maps the chosen name to a built-in sound. CombatSounds.reload runs on enable and then
 * every 20 ticks.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1297;
import net.minecraft.class_1802;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** Plays a custom (imported) or vanilla sound on combat events: hitting, killing,
 *  enemy totem pops, critical hits and arrow hits. */
public class CombatSoundsModule extends Module {
    /**
     * Shared option list for all five choices. playSound maps every entry except "None", so "None"
     * plays nothing on the fallback path.
     */
    private static final String[] SOUND_NAMES = {
            "None", "Ding", "Bell", "Level Up", "Pling", "Anvil", "Orb", "Thunder", "Goat Horn", "Chime"
    };

    private final ChoiceSetting hitSound = addModeSetting("hit", "Hit Sound", "None", SOUND_NAMES);
    private final ChoiceSetting killSound = addModeSetting("kill", "Kill Sound", "Level Up", SOUND_NAMES);
    private final ChoiceSetting totemSound = addModeSetting("totem", "Enemy Totem Pop Sound", "Bell", SOUND_NAMES);
    private final ChoiceSetting critSound = addModeSetting("crit", "Critical Hit Sound", "None", SOUND_NAMES);
    private final ChoiceSetting arrowSound = addModeSetting("arrow", "Arrow Hit Sound", "None", SOUND_NAMES);
    private final SliderSetting volume = addDoubleSettingWithSuffix("volume", "Volume", 80, 0, 100, 1, "%");

    private int tickCounter;

    public CombatSoundsModule() {
        super("combatsounds", "Combat Sounds", "Custom sounds for hits, kills, enemy totem pops, crits and arrow hits - import your own in the launcher", () -> class_1802.field_16315, Category.PVP);
        hidden = true;
        // Registered once per instance whatever the enabled state is, so onCombatEvent checks
        // isActive itself.
        CombatTracker.addListener(this::onCombatEvent);
    }

    private void onCombatEvent(CombatTracker.CombatEvent event, class_1297 target) {
        if (!isActive() || client.field_1724 == null) return;
        ChoiceSetting choice = switch (event) {
            case HIT -> hitSound;
            case KILL -> killSound;
            case TOTEM -> totemSound;
            case CRIT -> critSound;
            case ARROW_HIT -> arrowSound;
            // Any event without its own setting is ignored.
            default -> null;
        };
        if (choice == null) return;
        // The volume percentage is multiplied by two option values read for two sound categories.
        // For example, 80% with both at 1.0 gives 0.8, and with one at 0.5 gives 0.4.
        float gain = volume.getFloatValue() / 100f * client.field_1690.method_1630(class_3419.field_15250) * client.field_1690.method_1630(class_3419.field_15248);
        // The choice's key goes to CombatSounds.play first; its display value is used only when
        // that call reports false.
        if (!CombatSounds.play(choice.key, gain)) playSound(choice.getValue());
    }

    @Override
    protected void onEnable() { CombatSounds.reload(); }

    @Override
    public void onTick() { if (++tickCounter % 20 == 0) CombatSounds.reload(); }

    private void playSound(String name) {
        float pitch = 1f;
        class_3414 event = switch (name) {
            case "Ding" -> class_3417.field_15224;
            case "Bell" -> class_3417.field_17265;
            case "Level Up" -> class_3417.field_14709;
            // This entry needs comp_349() to yield the sound and also raises the pitch to 1.6.
            case "Pling" -> { pitch = 1.6f; yield class_3417.field_14622.comp_349(); }
            case "Anvil" -> class_3417.field_14833;
            case "Orb" -> class_3417.field_14627;
            case "Thunder" -> { pitch = 1.4f; yield class_3417.field_14865; }
            // Uses the first element of the list field and unwraps it the same way as Pling.
            case "Goat Horn" -> class_3417.field_39028.get(0).comp_349();
            case "Chime" -> class_3417.field_26980;
            default -> null;
        };
        if (event != null) {
            // The fallback volume uses only the slider, without the category factors, so 80% plays
            // at 0.8.
            client.field_1724.method_5783(event, volume.getFloatValue() / 100f, pitch);
        }
    }
}
