/*
 * Holds only a replacement nickname, "You" by default, and a skin-hiding switch; it has no tick or
 * render logic.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class NickHiderModule extends Module {
    public final TextSetting nick = addKeySetting("nick", "Nickname", "You", 16);
    public final BooleanSetting hideSkin = addBooleanSetting("skin", "Hide Skin", false);

    public NickHiderModule() {
        super("nickhider", "Nick Hider", "Hide your nick and skin", () -> class_1802.field_8575, Category.UTILITY);
    }
}
