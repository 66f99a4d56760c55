/*
 * Draws a vertical beam, and optionally a name label, at each dropped item entity in range during
 * world rendering. Each frame render walks all entities. It keeps class_1542 instances within
 * renderDistance whose rarity ordinal reaches the chosen minimum, and takes the beam colour from
 * the rarity. Positions are interpolated with tickDelta so beams follow items smoothly between
 * ticks.
 */
package net.torrizo.uselessclient.modules;

import java.util.function.BooleanSupplier;

import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_243;
import net.minecraft.class_3532;

public class LootBeams extends Module implements WorldRenderDispatcher.WorldRenderable {
    private final SliderSetting beamHeight = addDoubleSettingWithTooltip("height", "Beam Height", 3.0D, 1.0D, 20.0D, 0.5D, " blocks");
    private final SliderSetting beamWidth = addDoubleSetting("width", "Beam Width", 4.0D, 1.0D, 10.0D, 0.5D);
    /**
     * The chosen index is compared with the rarity ordinal, so these names must stay in the same
     * order as the rarities.
     */
    private final ChoiceSetting minimumRarity = addModeSetting("rarity", "Minimum Rarity", "Common", new String[]{"Common", "Uncommon", "Rare", "Epic"});
    private final BooleanSetting showItemName = addBooleanSetting("name", "Show Item Name", true);

    /**
     * Appears in the settings only while item names are on; when set, labels show only while the
     * player crouches.
     */
    private final BooleanSetting nameOnCrouch = (BooleanSetting) this.addBooleanSetting("name_crouch", "Show Nametags on Crouch", false).visibleWhen((BooleanSupplier) this.showItemName::getValue);

    private final SliderSetting renderDistance = addDoubleSettingWithTooltip("render_distance", "Render Distance", 64.0D, 8.0D, 128.0D, 4.0D, " blocks");

    public LootBeams() {
        super("loot_beams", "Loot Beams", "Add beam to dropped items", () -> class_1802.field_8668, Category.VISUAL, new Category[0]);
    }

    @Override
    public void render(float tickDelta) {
        int minRarity = this.minimumRarity.getIndex();

        for (class_1297 entity : this.client.field_1687.method_18112()) {
            // Distance is measured from the entity's current position, not the interpolated one.
            if (!(entity instanceof class_1542 item) || entity.method_5739(this.client.field_1724) > this.renderDistance.getValue().doubleValue()) continue;
            class_1814 rarity = item.method_6983().method_7932();
            if (rarity.ordinal() < minRarity) continue;

            Integer rarityColor = rarity.method_58413().method_532();
            // Alpha 0xC0, about 75% opaque, over the rarity colour, or over white when the rarity
            // has none.
            int color = 0xC0 << 24 | (rarityColor == null ? 0xFFFFFF : rarityColor);

            // Interpolates between the previous and current coordinates; a tickDelta of 0.5 puts
            // the beam halfway.
            class_243 pos = new class_243(class_3532.method_16436(tickDelta, entity.field_6014, entity.method_23317()), class_3532.method_16436(tickDelta, entity.field_6036, entity.method_23318()),
                class_3532.method_16436(tickDelta, entity.field_5969, entity.method_23321()));

            class_12180.method_75546(pos,
                    pos.method_1031(0, this.beamHeight.getValue().doubleValue(), 0), color, this.beamWidth.getFloatValue());

            if (this.showItemName.getValue() && (!this.nameOnCrouch.getValue() || this.client.field_1724.method_5715())) {
                // Stacks of more than one get a count suffix, e.g. " x3"; the label uses the beam
                // colour at full opacity, 0.6 above the item.
                class_12180.method_75551(item.method_6983().method_7964().getString() + (item.method_6983().method_7947() > 1 ? " x" + item.method_6983().method_7947() : ""),
                        pos.method_1031(0, 0.6, 0),
                        class_12187.class_12188.method_75566(color | 0xFF000000));
            }
        }
    }
}
