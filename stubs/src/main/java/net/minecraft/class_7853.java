// Stand-in for Minecraft's ProfileKeys (intermediary class_7853).
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;
import java.nio.file.Path;

public class class_7853 {
    public static class_7853 method_46532(UserApiService api, class_320 session, Path root) { return new class_7853(); }
}
