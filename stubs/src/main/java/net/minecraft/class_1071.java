// Stand-in for Minecraft's PlayerSkinProvider (intermediary class_1071): every profile gets the default skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.function.Supplier;

public class class_1071 {
    public class_1071() {}

    public Supplier<class_8685> method_73544(GameProfile profile, boolean requireSecure) { return () -> class_1068.method_4648(null); }
}
