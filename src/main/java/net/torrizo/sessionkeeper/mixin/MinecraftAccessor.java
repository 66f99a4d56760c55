/*
 * Generates setters for three class_310 fields (the class_320 session, the UserApiService and a
 * class_7853 manager), which code can call by casting a class_310 instance to this interface.
 */
package net.torrizo.sessionkeeper.mixin;

import com.mojang.authlib.minecraft.UserApiService;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_7853;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes Minecraft's session fields so we can swap in a refreshed session. */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public interface MinecraftAccessor {

	@Mutable
	@Accessor("field_1726")
	void sessionkeeper$setUser(class_320 session);

	@Mutable
	@Accessor("field_26902")
	void sessionkeeper$setUserApiService(UserApiService service);

	@Mutable
	@Accessor("field_39068")
	void sessionkeeper$setProfileKeyPairManager(class_7853 manager);
}
