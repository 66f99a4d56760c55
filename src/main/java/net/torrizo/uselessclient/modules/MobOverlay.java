/*
 * Answers the two questions an outline renderer needs. shouldHighlight filters entities by module
 * state, type and range, and getOutlineColor picks the RGB colour from the player, hostile and
 * passive settings.
 */
package net.torrizo.uselessclient.modules;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1802;

public class MobOverlay extends Module {
    private final ColorSetting hostileColor = addColorSetting("hostile", "Hostile Color", 0xFFFF4040);
    private final ColorSetting passiveColor = addColorSetting("passive", "Passive Color", 0xFF40FF70);

    private final BooleanSetting outlinePlayers = addBooleanSetting("players", "Outline Players", false);
    private final ColorSetting playerColor = (ColorSetting) this.addColorSetting("player", "Player Color", 0xFF2F7DF6).visibleWhen((BooleanSupplier) this.outlinePlayers::getValue);

    private final SliderSetting range = addDoubleSettingWithTooltip("range", "Range", 24.0D, 4.0D, 128.0D, 4.0D, " blocks");

    public MobOverlay() {
        super("mob_overlay", "Mob Overlay", "Add overlay and outline to mobs", () -> class_1802.field_8470, Category.VISUAL, new Category[0]);
    }

    public boolean shouldHighlight(class_1297 entity) {
        // Rejects everything while the module is inactive or there is no player; also rejects the
        // player itself and any entity that is not a class_1309.
        if (!this.isActive() || this.client.field_1724 == null || entity == this.client.field_1724 || !(entity instanceof class_1309)) return false;
        if (entity.method_5739(this.client.field_1724) > this.range.getValue().doubleValue()) return false;
        // Players pass only when outlinePlayers is on; every other class_1309 within range passes.
        return !(entity instanceof class_1657) || this.outlinePlayers.getValue();
    }

    public int getOutlineColor(class_1297 entity) {
        // Alpha is masked off, so only the RGB part is returned: 0xFF2F7DF6 gives 0x2F7DF6.
        if (entity instanceof class_1657) return this.playerColor.getColor() & 0xFFFFFF;
        // class_1569 entities take the hostile colour; every other entity takes the passive one.
        return (entity instanceof class_1569 ? this.hostileColor : this.passiveColor).getColor() & 0xFFFFFF;
    }
}
