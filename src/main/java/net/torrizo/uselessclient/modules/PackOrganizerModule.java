/*
 * Enabled by default; it holds the switches for replacing the resource pack screen and for its
 * search bar, and each tick opens ScreenFactory.packOrganizerScreen(null) when its bind is
 * clicked.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import org.lwjgl.glfw.GLFW;

public class PackOrganizerModule extends Module {
    /**
     * Defaults to GLFW_KEY_UNKNOWN, so no key opens the screen until one is bound.
     */
    private final MouseBindSetting openKey = addIntSetting("key", "Open Pack Organizer", GLFW.GLFW_KEY_UNKNOWN);
    public final BooleanSetting replaceResourcePackScreen = addBooleanSetting("replace", "Replace Vanilla Resource Pack Screen", true);
    public final BooleanSetting searchBar = addBooleanSetting("search_bar", "Search Bar", true);

    @Override
    public boolean isDefaultEnabled() { return true; }

    public PackOrganizerModule() {
        super("packorganizer", "Pack Organizer", "Improved resource pack page w/ folder support and extra features", () -> class_1802.field_8892, Category.VISUAL, Category.UTILITY);
    }

    @Override
    public void onTick() {
        if (openKey.consumeClick()) {
            client.method_1507(ScreenFactory.packOrganizerScreen(null));
        }
    }
}
