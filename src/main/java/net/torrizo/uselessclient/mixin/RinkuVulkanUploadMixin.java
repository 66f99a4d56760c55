/*
 * Sends Rinku's pixel uploads through its own copy loop. Both onPaint hooks run after
 * syncDirectTextureViewIfNeeded and cancel the rest of the method only when useless$vulkan() and
 * useless$upload() both return true. The uploadWithCommandEncoder hook calls useless$upload
 * without the backend check. useless$upload fills the shared useless$frame image and writes it
 * through a command encoder, and the cleanup hook closes that image.
 */
package net.torrizo.uselessclient.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import de.keksuccino.rinku.RinkuRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * On VulkanMod textures, copies the painted rectangle of a JCEF frame (BGRA bytes) into a
 * reusable native image with R and B swapped and writes it through
 * GpuDevice.createCommandEncoder(); other backends keep Rinku's own upload.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "de.keksuccino.rinku.RinkuRenderer", remap = false)
public abstract class RinkuVulkanUploadMixin {

	/**
	 * Sized to the whole texture and reused across calls while the texture size stays the same. It
	 * is replaced on a size change and freed in cleanup.
	 */
	@Unique private class_1011 useless$frame;

	@Inject(method = "onPaint(Ljava/nio/ByteBuffer;IIIIIII)V",
		at = @At(value = "INVOKE", target = "Lde/keksuccino/rinku/RinkuRenderer;syncDirectTextureViewIfNeeded()V", shift = At.Shift.AFTER),
		cancellable = true, remap = false, require = 0)
	private void useless$paintRect(ByteBuffer rgba, int w, int dx, int dy,
						  int dstX, int dstY, int dstW, int dstH, CallbackInfo ci) {
		// On other backends useless$upload is never reached and Rinku's code continues. A false
		// return from useless$upload also lets it continue.
		if (useless$vulkan() && useless$upload(rgba, w, dx, dy, dstX, dstY, dstW, dstH)) ci.cancel();
	}

	@Inject(method = "onPaint(Ljava/nio/ByteBuffer;II)V",
		at = @At(value = "INVOKE", target = "Lde/keksuccino/rinku/RinkuRenderer;syncDirectTextureViewIfNeeded()V", shift = At.Shift.AFTER),
		cancellable = true, remap = false, require = 0)
	private void useless$paintFull(ByteBuffer rgba, int w, int h, CallbackInfo ci) {
		// A full frame is the w by h rectangle starting at 0,0 in both the source and the texture.
		if (useless$vulkan() && useless$upload(rgba, w, 0, 0, 0, 0, w, h)) ci.cancel();
	}

	@Inject(method = "uploadWithCommandEncoder", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
	private void useless$encoderUpload(ByteBuffer rgba, int w, int dx, int dy,
						  int dstX, int dstY, int dstW, int dstH, CallbackInfo ci) {
		if (useless$upload(rgba, w, dx, dy, dstX, dstY, dstW, dstH)) {
			ci.cancel();
		}
	}

	@Unique
	private boolean useless$vulkan() {
		GpuTexture texture = ((RinkuRenderer) (Object) this).getTexture();
		// The backend is judged only by the texture's class name starting with net.vulkanmod.
		return texture != null && texture.getClass().getName().startsWith("net.vulkanmod.");
	}

	@Unique
	private boolean useless$upload(ByteBuffer rgba, int w, int dx, int dy,
						  int dstX, int dstY, int dstW, int dstH) {
		GpuTexture texture = ((RinkuRenderer) (Object) this).getTexture();
		if (texture == null || rgba == null) return false;
		if (texture.isClosed()) return false;
		// Each rejection returns false, so the caller falls back to Rinku's own upload instead of
		// cancelling.
		if (dstW <= 0 || dstH <= 0 || w <= 0) return false;

		int textureW = texture.getWidth(0);
		int textureH = texture.getHeight(0);
		// Rejects rectangles outside the source row width or the texture bounds. The source height
		// is covered by the byte count below.
		if (dx < 0 || dy < 0 || dstX < 0 || dstY < 0
			|| dx + dstW > w
			|| dstX + dstW > textureW || dstY + dstH > textureH) {
			return false;
		}
		// Counts bytes up to the end of the last copied pixel, in long arithmetic. For w 100, dx
		// 10, dy 5, dstW 20 and dstH 3, the last row is 7, so (7*100 + 30)*4 = 2920 must fit
		// within capacity.
		long neededBytes = ((long) (dy + dstH - 1) * (long) w + (long) (dx + dstW)) * 4L;
		if (neededBytes > rgba.capacity()) return false;

		class_1011 frame = this.useless$frame;
		// method_4307 and method_4323 are compared with the texture size, and a mismatch closes
		// the old image before a new one is allocated.
		if (frame == null || frame.method_4307() != textureW || frame.method_4323() != textureH) {
			if (frame != null) frame.close();
			frame = this.useless$frame = new class_1011(class_1011.class_1012.field_4997, textureW, textureH, false);
		}

		// duplicate() leaves the caller's buffer position untouched. Little-endian reading makes
		// bytes B,G,R,A arrive as 0xAARRGGBB.
		ByteBuffer source = rgba.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		long dest = frame.method_67769();
		for (int row = 0; row < dstH; row++) {
			int srcOffset = ((dy + row) * w + dx) * 4;
			long destRow = dest + (((long) (dstY + row) * textureW + dstX) * 4L);
			for (int col = 0; col < dstW; col++) {
				int bgra = source.getInt(srcOffset + col * 4);
				// For example, bytes 10,20,30,40 read as 0x281E140A and become 0x280A141E.
				// memPutInt writes in native order, which on a little-endian machine gives bytes
				// 30,20,10,40.
				int argb = (bgra & 0xFF00FF00)      // A and G stay
						| ((bgra >>> 16) & 0xFF)    // R moves to the lowest byte
						| ((bgra & 0xFF) << 16);   // B moves to the third byte
				MemoryUtil.memPutInt(destRow + (col * 4L), argb);
			}
		}

		// The same dstX, dstY, dstW and dstH serve as both the texture target and the offset into
		// the frame, matching where the loop wrote.
		RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, frame, 0, 0, dstX, dstY, dstW, dstH, dstX, dstY);
		return true;
	}


	@Inject(method = "cleanup", at = @At("HEAD"), remap = false, require = 0)
	private void useless$freeFrame(CallbackInfo ci) {
		// Nulling after close lets a later upload allocate a fresh image rather than reuse a
		// closed one.
		if (this.useless$frame != null) {
			this.useless$frame.close();
			this.useless$frame = null;
		}
	}
}
