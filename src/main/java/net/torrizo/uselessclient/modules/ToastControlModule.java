/*
 * Registers the "toast_control" module with five independent boolean settings, one per toast kind.
 * Recipe and tutorial toasts are hidden by default, while advancement, system and now-playing
 * toasts stay visible.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class ToastControlModule extends Module {
    public final BooleanSetting hideRecipeToasts =
            addBooleanSetting("recipes", "Hide Recipe Toasts", true);
    public final BooleanSetting hideAdvancementToasts =
            addBooleanSetting("advancements", "Hide Advancement Toasts", false);
    public final BooleanSetting hideTutorialToasts =
            addBooleanSetting("tutorial", "Hide Tutorial Toasts", true);
    public final BooleanSetting hideSystemToasts =
            addBooleanSetting("system", "Hide System Toasts", false);
    public final BooleanSetting hideMusicToasts =
            addBooleanSetting("music", "Hide Now Playing Toasts", false);

    public ToastControlModule() {
        super("toast_control", "Toast Control",
                "Modify notification toast mechanics", () -> class_1802.field_8229, Category.UTILITY);
    }
}
