/*
 * Exposes class_437's field_33816 as a List of class_4068 through useless$renderables(), for code
 * that casts a class_437 instance to this interface.
 */
package net.torrizo.uselessclient.mixin;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4068;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public interface ScreenAccessor {

	@Accessor("field_33816")
	List<class_4068> useless$renderables();
}
