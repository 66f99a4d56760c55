/*
 * Renders a two-line HUD panel for the client's current crosshair hit: a block, a player or
 * another entity, each gated by its toggle. render first fills icon, title and subtitle from
 * preview data, the block branch or the entity branch. It returns early when nothing applies. It
 * then sizes and draws the panel from those three values.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1826;
import net.minecraft.class_239;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_7923;

/** WAILA / Jade-style "what am I looking at" overlay. Shows the block under the crosshair
 *  (name, mod id, and item icon) or the entity you are looking at. */
public class WailaModule extends HudModule {
    private final BooleanSetting blocks = addBooleanSetting("blocks", "Blocks", true);
    private final BooleanSetting mobs = addBooleanSetting("entities", "Mobs & Animals", true);
    private final BooleanSetting mobHealth = addBooleanSetting("mob_health", "Mob Health", true);
    private final BooleanSetting players = addBooleanSetting("players", "Players (name only)", true);

    public WailaModule() {
        super("waila", "WAILA", "Shows the block or mob you are looking at", () -> class_1802.field_27070,
                0.50, 0.01, Category.HUD);
        hidden = true;
    }

    @Override
    public void render(class_332 c, boolean preview) {
        // Read fresh each frame. A miss or a disabled kind leaves title null, so nothing is drawn.
        class_239 hit = client.field_1765;
        // Starts as the empty stack, so players and egg-less entities are drawn without an icon.
        class_1799 icon = class_1799.field_8037;
        String title = null;
        String subtitle = null;

        // Preview uses fixed sample values, so the panel has content in preview with no target.
        if (preview) {
            icon = new class_1799(class_1802.field_8787);
            title = "Diamond Ore";
            subtitle = "minecraft";
        } else if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332 && blocks.getValue() && client.field_1687 != null) {
            var pos = blockHit.method_17777();
            var state = client.field_1687.method_8320(pos);
            // A state for which method_26215 is true ends render before width and height are
            // updated.
            if (state.method_26215()) return;
            icon = new class_1799(state.method_26204().method_8389());
            title = state.method_26204().method_9518().getString();
            // The subtitle is the namespace of the block's registry id, so built-in blocks show
            // "minecraft".
            subtitle = class_7923.field_41175.method_10221(state.method_26204()).method_12836();
        } else if (hit instanceof class_3966 entityHit && hit.method_17783() == class_239.class_240.field_1331) {
            var entity = entityHit.method_17782();
            // Players get only their name and the fixed label "Player": no health and no icon.
            if (entity instanceof class_1657) {
                if (!players.getValue()) return;
                title = entity.method_5477().getString();
                subtitle = "Player";
            } else {
                if (!mobs.getValue()) return;
                title = entity.method_5477().getString();
                subtitle = class_7923.field_41177.method_10221(entity.method_5864()).method_12836();
                if (mobHealth.getValue() && entity instanceof class_1309 living) {
                    // For example, 7.4 of 20 health with namespace "minecraft" becomes "§c❤ 7/20
                    // §7· minecraft", where the § codes colour the parts.
                    subtitle = String.format("§c❤ %.0f/%.0f §7· %s", living.method_6032(), living.method_6063(), subtitle);
                }
                // Entity types with no egg keep the empty icon.
                var egg = class_1826.method_8019(entity.method_5864());
                if (egg != null) icon = new class_1799(egg);
            }
        }
        if (title == null) return;

        // Takes the wider line and adds 30 with an icon or 12 without; an 80-pixel title with an
        // icon gives 110. This local shadows the field.
        int width = Math.max(client.field_1772.method_1727(title), client.field_1772.method_1727(subtitle == null ? "" : subtitle)) + (icon.method_7960() ? 12 : 30);
        this.width = width;
        this.height = 26;
        // The rounded background, radius 4, covers the whole panel and is drawn only when the
        // background toggle is on.
        if (backgroundSetting.getValue()) DrawUtil.fillRoundedRect(c, 0, 0, width, height, 4, backgroundColorSetting.getColor());
        int textX = 6;
        // Text starts at x=6, or at x=25 when the icon is drawn at 5,5.
        if (!icon.method_7960()) { c.method_51427(icon, 5, 5); textX = 25; }
        c.method_51433(client.field_1772, title, textX, 4, textColorSetting.getColor(), textShadowSetting.getValue());
        // The subtitle always uses a fixed grey rather than the text colour setting.
        if (subtitle != null) c.method_51433(client.field_1772, subtitle, textX, 14, 0xFF8A94A8, textShadowSetting.getValue());
    }
}
