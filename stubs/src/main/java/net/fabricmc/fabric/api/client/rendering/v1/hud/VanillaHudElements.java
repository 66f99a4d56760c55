// Stand-in for Fabric API's VanillaHudElements: the ids of the vanilla HUD layers the mod places itself around.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_2960;

/**
 * Unlike Fabric API, which also names layers such as the air bar, spectator menu, overlay message
 * and player list, this stub holds only these fifteen ids.
 */
public final class VanillaHudElements {
    public static final class_2960 MISC_OVERLAYS = class_2960.method_60656("misc_overlays");
    public static final class_2960 HOTBAR = class_2960.method_60656("hotbar");
    public static final class_2960 ARMOR_BAR = class_2960.method_60656("armor_bar");
    public static final class_2960 HEALTH_BAR = class_2960.method_60656("health_bar");
    public static final class_2960 FOOD_BAR = class_2960.method_60656("food_bar");
    public static final class_2960 INFO_BAR = class_2960.method_60656("info_bar");
    public static final class_2960 EXPERIENCE_LEVEL = class_2960.method_60656("experience_level");
    public static final class_2960 HELD_ITEM_TOOLTIP = class_2960.method_60656("held_item_tooltip");
    public static final class_2960 BOSS_BAR = class_2960.method_60656("boss_bar");
    public static final class_2960 SCOREBOARD = class_2960.method_60656("scoreboard");
    public static final class_2960 TITLE_AND_SUBTITLE = class_2960.method_60656("title_and_subtitle");
    public static final class_2960 CHAT = class_2960.method_60656("chat");
    public static final class_2960 SUBTITLES = class_2960.method_60656("subtitles");
    public static final class_2960 CROSSHAIR = class_2960.method_60656("crosshair");
    public static final class_2960 STATUS_EFFECTS = class_2960.method_60656("status_effects");

    /** The ids above in the order vanilla draws them. */
    static final class_2960[] ORDER = {MISC_OVERLAYS, CROSSHAIR, HOTBAR, ARMOR_BAR, HEALTH_BAR, FOOD_BAR, INFO_BAR, EXPERIENCE_LEVEL,
            HELD_ITEM_TOOLTIP, STATUS_EFFECTS, BOSS_BAR, SCOREBOARD, TITLE_AND_SUBTITLE, CHAT, SUBTITLES};

    private VanillaHudElements() {}
}
