/*
 * Declares the global settings module. Each public final field registers one setting at
 * construction time through the Module helper it calls, passing a string id, a label and a
 * default. The constructor then supplies the module's own id, name, description and icon supplier,
 * and isDefaultEnabled returning true means the module starts switched on.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class ClientSettings extends Module {
    /**
     * The three key settings (menu, HUD editor and, further down, friends) are created through
     * addIntSetting with an integer default, yet are typed as MouseBindSetting.
     */
    public final MouseBindSetting menuKey = this.addIntSetting("menu_key", "Mod Menu Key", 344);
    public final MouseBindSetting hudKey = this.addIntSetting("hud_key", "HUD Editor Key", 346);
    /**
     * The button's action is the method reference KeybindReset::resetAndNotify.
     */
    public final ButtonSetting resetKeys = this.addButton("reset_keys", "Keybinds", "Reset all to default", KeybindReset::resetAndNotify);
    public final BooleanSetting blur = this.addBooleanSetting("blur", "Blur Background", true);
    public final BooleanSetting hudSnapping = this.addBooleanSetting("hud_snapping", "HUD Snapping (hold Shift to disable)", true);
    public final BooleanSetting webMenu = this.addBooleanSetting("web_menu", "Web Main Menu", true);
    public final BooleanSetting webMenus = this.addBooleanSetting("web_menus", "Web Menus (HTML)", true);
    public final SliderSetting menuScrollSpeed = this.addDoubleSettingWithTooltip("menu_scroll", "Menu Scroll Speed", 2.0, 0.5, 5.0, 0.25, "x");
    public final BooleanSetting styledButtons = this.addBooleanSetting("styled_buttons", "Useless Style for Minecraft Buttons", true);
    public final BooleanSetting pauseButton = this.addBooleanSetting("pause_button", "Useless Button in Pause Menu", true);
    public final BooleanSetting mainMenu = this.addBooleanSetting("main_menu", "Useless Main Menu", true);
    public final BooleanSetting windowTitle = this.addBooleanSetting("window_title", "Window Title 'Useless Client'", true);
    public final BooleanSetting borderless = this.addBooleanSetting("borderless", "Borderless Fullscreen (F11)", false);
    public final BooleanSetting hideF1 = this.addBooleanSetting("hide_f1", "Hide HUD Mods with F1", true);
    public final MouseBindSetting friendsKey = this.addIntSetting("friends_key", "Friends & Chat Key", 79);
    public final BooleanSetting network = this.addBooleanSetting("network", "Useless Network (Friends, Chat, Cosmetics)", true);
    public final BooleanSetting uselessBadge = this.addBooleanSetting("useless_badge", "Show the Useless logo next to Useless Client players", true);
    /**
     * Online is passed as the default and is also the first of the four choices.
     */
    public final ChoiceSetting networkStatus = this.addModeSetting(
            "network_status", "Status for Friends", "Online", new String[]{"Online", "Away", "Busy", "Invisible"}
    );
    public final BooleanSetting autoAway = this.addBooleanSetting("auto_away", "Auto Away after 5 min idle", true);
    public final BooleanSetting customLoading = this.addBooleanSetting("custom_loading", "Useless Loading Screens", true);
    public final TextSetting networkUrl = this.addKeySetting(
            "network_url", "Network Server", "wss://network-server.example", 120
    );

    public ClientSettings() {
        // The last argument is a lambda, so class_1802.field_8857 is read each time it is called
        // rather than once here.
        super("client", "Client Settings", "Global Useless Client settings", () -> class_1802.field_8857);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }
}
