/*
 * Draws the client's custom loading and splash screens from immediate-mode draw calls made every
 * frame. Each screen entry point paints an animated gradient background with drifting glows, then
 * a spinner, title text, progress bar and extra lines, all timed by one shared clock so every
 * piece moves in step. Most elements first try a cached high-resolution texture from RenderUtil
 * and fall back to plain rectangles, a built-in 3x5 bitmap font or the game font when that texture
 * is null. The only state kept between calls is the lazily built glow texture and its two status
 * flags.
 */
package net.torrizo.uselessclient.modules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4068;
import net.minecraft.class_4264;
import net.torrizo.uselessclient.UselessClient;

public final class LoadingScreen {
	public static final int TOP_COLOR = 0xFF070A10;
	private static final int BOTTOM_COLOR = 0xFF0B1220;
	private static final String[] TIPS = {"Press Right Shift to open the Useless settings", "Press O to open friends, chat and your party", "Invite friends to a party and talk in Party Voice", "Party leaders can warp everyone to their server", "Click your name in the main menu to change your status", "Drag HUD mods around with Right Alt"};
	/**
	 * The private constructor and static members mean the class is only used through static calls.
	 */
	private LoadingScreen() {}
	/**
	 * Returns true when no player settings exist yet, as well as when the customLoading setting is
	 * enabled.
	 */
	public static boolean shouldSkipLoading() {
		ClientSettings settings = UselessClient.getPlayerState();
		return settings == null || settings.customLoading.isEnabled();
	}
	/**
	 * Converts nanoTime to milliseconds and keeps the value modulo 1,000,000 ms, so the result
	 * runs from 0 up to just under 1000 seconds and then starts again from zero.
	 */
	private static float elapsedSeconds() {
		return (System.nanoTime() / 1_000_000L % 1_000_000L) / 1000.0F;
	}
	public static void drawBackground(class_332 guiGraphics, int width, int height, float opacity) {
		// The two colors form a vertical gradient, TOP_COLOR above and BOTTOM_COLOR below, both
		// scaled by the same opacity.
		guiGraphics.method_25296(0, 0, width, height, DrawUtil.withAlpha(TOP_COLOR, opacity), DrawUtil.withAlpha(BOTTOM_COLOR, opacity));
		float elapsed = elapsedSeconds();
		// Each glow center sways around a fixed fraction of the screen, using its own sine/cosine
		// speed so the two never line up. At 800x600 the first center x moves between 0.22*800=176
		// and 0.38*800=304, and the radius is min(800,600)/2=300.
		drawGlow(guiGraphics, (int) (width * (0.30D + 0.08D * Math.sin(elapsed * 0.35D))), (int) (height * (0.35D + 0.06D * Math.cos(elapsed * 0.27D))), Math.min(width, height) / 2, 0xFF3B82F6, opacity);
		drawGlow(guiGraphics, (int) (width * (0.70D + 0.07D * Math.cos(elapsed * 0.31D))), (int) (height * (0.65D + 0.07D * Math.sin(elapsed * 0.23D))), Math.min(width, height) / 2, 0xFF22D3EE, opacity * 0.7F);
	}
	// Soft radial glow drawn from a single white texture tinted per call; if the dynamic texture
	// cannot be created it quietly draws nothing.
	private static final class_2960 GLOW_TEXTURE = class_2960.method_60655("uselessclient", "loading_glow");
	/**
	 * glowReady and glowFailed are shared by every drawGlow caller; once either is set, the
	 * texture is never built again.
	 */
	private static boolean glowReady;
	private static boolean glowFailed;
	public static void drawGlow(class_332 guiGraphics, int cx, int cy, int radius, int argb, float opacity) {
		if (!glowReady && !glowFailed) {
			try {
				// The glow is a 128x128 white image whose alpha falls off as (1 - distance)^2,
				// reaching zero at radius 64. The center texel (63,63) is about 0.011 radii out
				// and gets alpha 249, while corner texels sit beyond the radius and get 0.
				int size = 128;
				class_1011 image = new class_1011(size, size, false);
				for (int y = 0; y < size; y++) {
					for (int x = 0; x < size; x++) {
						// The +0.5 offsets measure the distance from each texel's center.
						double distance = Math.hypot(x - size / 2.0D + 0.5D, y - size / 2.0D + 0.5D) / (size / 2.0D);
						double intensity = Math.max(0.0D, 1.0D - distance);
						int alpha = (int) Math.round(intensity * intensity * 255.0D);
						image.method_61941(x, y, (alpha << 24) | 0xFFFFFF);
					}
				}
				RenderUtil.registerTexture(GLOW_TEXTURE, image);
				glowReady = true;
			} catch (RuntimeException exception) {
				// Only a RuntimeException is caught. Setting the flag stops later frames from
				// retrying the build, and glowReady stays false, so nothing is drawn.
				glowFailed = true;
			}
		}
		if (glowReady) {
			// The tint keeps only the RGB of argb and fixes the base alpha at 0x48 before opacity
			// is applied, so the incoming alpha byte has no effect. The 128x128 image is stretched
			// over a square 2*radius wide, centered on (cx, cy).
			guiGraphics.method_25293(class_10799.field_56883, GLOW_TEXTURE, cx - radius, cy - radius, 0.0F, 0.0F, radius * 2, radius * 2, 128, 128, 128, 128, DrawUtil.withAlpha(0x48000000 | (argb & 0xFFFFFF), opacity));
		}
	}
	public static void drawWidgets(class_332 guiGraphics, List<class_4068> widgets, int mouseX, int mouseY, float delta) {
		for (class_4068 renderable : widgets) {
			// Only class_4264 instances whose field_22764 flag is set get the custom rounded look.
			// Every other entry, including those with the flag clear, is passed on to its own
			// method_25394.
			if (renderable instanceof class_4264 button && button.field_22764) {
				boolean hovered = button.method_25367();
				DrawUtil.fillRoundedRect(guiGraphics, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364(), 5, hovered ? 0xF01B2130 : 0xE0131722);
				if (hovered) {
					// The hover accent is a 1-unit line two units above the bottom edge, inset 6
					// units on each side.
					DrawUtil.fillRect(guiGraphics, button.method_46426() + 6, button.method_46427() + button.method_25364() - 2, button.method_25368() - 12, 1, 0xFF3B82F6);
				}
				DrawUtil.drawCenteredString(guiGraphics, button.method_25369().getString(), button.method_46426() + button.method_25368() / 2, button.method_46427() + (button.method_25364() - 8) / 2, 0xFFF5F7FB);
			} else {
				renderable.method_25394(guiGraphics, mouseX, mouseY, delta);
			}
		}
	}
	// arc radius = size * 0.9, logo = size * 0.95
	public static void drawSpinner(class_332 guiGraphics, int cx, int cy, int size, float opacity) {
		// The textured spinner is tried first; the pixel-drawn version below runs only when it
		// returns false.
		if (drawTexturedSpinner(guiGraphics, cx, cy, size, opacity)) return;
		float elapsed = elapsedSeconds();
		int radius = size * 9 / 10;
		// With size 40, the radius is 40*9/10=36 and each arc dot is max(2, 40/11)=3 units square.
		int segment = Math.max(2, size / 11);
		// Subtle full track made of single pixels
		int trackAmount = Math.max(48, (int) (radius * 2 * Math.PI / 2.0D));
		for (int i = 0; i < trackAmount; i++) {
			double angle = i * Math.PI * 2.0D / trackAmount;
			int tx = (int) Math.round(cx + Math.cos(angle) * radius);
			int ty = (int) Math.round(cy + Math.sin(angle) * radius);
			guiGraphics.method_25294(tx, ty, tx + 1, ty + 1, DrawUtil.withAlpha(0x22FFFFFF, opacity));
		}
		// The head rotates at a constant speed while the arc length breathes
		double head = elapsed * 4.2D;
		// sweep ranges from 0.2 to 2.0 radians. The dot count grows with arc length, but never
		// drops below 24.
		double sweep = 1.1D + 0.9D * Math.sin(elapsed * 1.7D);
		int dots = Math.max(24, (int) (radius * sweep));
		for (int i = 0; i < dots; i++) {
			float t = (float) i / dots;
			// Dots trail backwards from the head. t runs from 0 at the head toward 1 at the tail,
			// so the color moves from cyan to blue and the alpha (1-t)(1-0.3t) fades to nearly
			// zero at the tail.
			double angle = head - t * sweep;
			int color = DrawUtil.lerpColor(0xFF22D3EE, 0xFF3B82F6, t);
			float alpha = opacity * (1.0F - t) * (1.0F - t * 0.3F);
			int px = (int) Math.round(cx + Math.cos(angle) * radius) - segment / 2;
			int py = (int) Math.round(cy + Math.sin(angle) * radius) - segment / 2;
			guiGraphics.method_25294(px, py, px + segment, py + segment, DrawUtil.withAlpha(color, alpha));
		}
		// Glow around the arc head
		drawGlow(guiGraphics, (int) Math.round(cx + Math.cos(head) * radius), (int) Math.round(cy + Math.sin(head) * radius), segment * 4, 0xFF22D3EE, opacity);
		// Logo: gradient squircle with a shine line and the logo bitmap inside.
		// The 0.95 factor keeps the breathing size below the given size.
		int logoSize = Math.round(size * 0.95F * (1.0F + 0.035F * (float) Math.sin(elapsed * 2.6D)));
		drawGlow(guiGraphics, cx, cy, logoSize, 0xFF3B82F6, opacity);
		DrawUtil.fillGradientRect(guiGraphics, cx - logoSize / 2, cy - logoSize / 2, logoSize, logoSize, Math.max(3, logoSize / 4), DrawUtil.withAlpha(0xFF3B82F6, opacity), DrawUtil.withAlpha(0xFF22D3EE, opacity));
		guiGraphics.method_25294(cx - logoSize / 2 + logoSize / 4, cy - logoSize / 2 + 1, cx + logoSize / 2 - logoSize / 4, cy - logoSize / 2 + 2, DrawUtil.withAlpha(0x40FFFFFF, opacity));
		// The logo bitmap is treated as 11 units wide and scaled to 55% of logoSize. Translating
		// by 5.5 scaled units puts the bitmap's center on (cx, cy).
		float logoScale = logoSize * 0.55F / 11.0F;
		guiGraphics.method_51448().pushMatrix();
		guiGraphics.method_51448().translate(cx - 5.5F * logoScale, cy - 5.5F * logoScale);
		guiGraphics.method_51448().scale(logoScale, logoScale);
		drawMarkers(guiGraphics, IconRenderer.LOGO_ICON, DrawUtil.withAlpha(0xFFF5F7FB, opacity));
		// This rectangle is drawn in bitmap units inside the same matrix, so it scales and moves
		// with the logo. The pop below must match the push above, or later draws would inherit the
		// logo transform.
		guiGraphics.method_25294(9, 0, 11, 3, DrawUtil.withAlpha(0xFF1B3A73, opacity));
		guiGraphics.method_51448().popMatrix();
	}

	private static boolean drawTexturedSpinner(class_332 guiGraphics, int cx, int cy, int size, float opacity) {
		double guiScale = RenderUtil.getGuiScale();
		float elapsed = elapsedSeconds();
		float logoSize = size * 0.95F;
		float arcRadius = size * 0.9F;
		float arcWidth = Math.max(2.0F, size / 11.0F);
		// The arc texture is sized in physical pixels. With size 40 at GUI scale 2, the arc width
		// is 40/11 ≈ 3.64 and the side is ceil((36 + 3.64) * 2 * 2) = 159.
		int arcTextureSize = (int) Math.ceil((arcRadius + arcWidth) * 2.0F * guiScale);
		float arcWidthPixels = (float) (arcWidth * guiScale);
		// The cache key holds only the arc width, in tenths of a physical pixel ("arc:73" for the
		// example above); the size is passed separately. The logo always uses the key "logo".
		RenderUtil.CachedTexture arc = RenderUtil.getOrCreateTexture("arc:" + Math.round(arcWidthPixels * 10.0F), arcTextureSize, arcTextureSize, lifetime -> RenderUtil.drawSpinner(lifetime, arcTextureSize, arcWidthPixels));
		int logoPixels = (int) Math.round(logoSize * guiScale);
		RenderUtil.CachedTexture logo = RenderUtil.getOrCreateTexture("logo", logoPixels, logoPixels, lifetime -> RenderUtil.drawLogo(lifetime, logoPixels));
		// If either texture is unavailable, nothing has been drawn yet, so the caller can safely
		// draw the fallback spinner.
		if (arc == null || logo == null) {
			return false;
		}
		int color = DrawUtil.withAlpha(0xFFFFFFFF, opacity);
		// The arc turns at the same elapsed * 4.2 rate as the head of the fallback spinner.
		RenderUtil.drawRotatedTexture(guiGraphics, arc, cx, cy, elapsed * 4.2F, 1.0F, color);
		float scale = 1.0F + 0.03F * (float) Math.sin(elapsed * 2.6D);
		// Blue glow halo drawn between the arc and the logo bitmap.
		drawGlow(guiGraphics, cx, cy, Math.round(size * 0.95F), 0xFF3B82F6, opacity);
		RenderUtil.drawRotatedTexture(guiGraphics, logo, cx, cy, 0.0F, scale, color);
		return true;
	}

	private static boolean drawTextTexture(class_332 guiGraphics, String text, float centerX, float top, float size, boolean bold, int color, int gradientColor, int gradientStart) {
		// The texture is rendered at physical-pixel size with the colors forced opaque. The
		// caller's alpha is taken back out of color and applied afterwards as a white tint.
		RenderUtil.CachedTexture texture = RenderUtil.getTextTexture(text, bold, (float) (size * RenderUtil.getGuiScale()), color | 0xFF000000, gradientColor | 0xFF000000, gradientStart);
		if (texture == null) {
			return false;
		}
		float alpha = ((color >>> 24) & 0xFF) / 255.0F;
		// The texture width is divided by the GUI scale to get GUI units, and half of that is
		// subtracted so the text is centered on centerX.
		RenderUtil.drawTexture(guiGraphics, texture, centerX - (float) (texture.width() / RenderUtil.getGuiScale()) / 2.0F, top, DrawUtil.withAlpha(0xFFFFFFFF, alpha));
		return true;
	}

	// progress 0..1 = determinate (filled from the left, rounded cap); any negative value = indeterminate sweep
	public static void drawProgressBar(class_332 guiGraphics, int x, int y, int width, int height, float progress, float opacity) {
		float elapsed = elapsedSeconds();
		// The cap texture is requested at the bar height in physical pixels; if it exists, the
		// whole bar is drawn by the textured path.
		RenderUtil.CachedTexture cap = RenderUtil.getCircleTexture((int) Math.round(height * RenderUtil.getGuiScale()));
		if (cap != null) {
			drawTexturedProgress(guiGraphics, cap, x, y, width, height, progress, opacity, elapsed);
			return;
		}
		DrawUtil.fillRoundedRect(guiGraphics, x, y, width, height, height / 2, DrawUtil.withAlpha(0x1AFFFFFF, opacity));
		DrawUtil.drawRoundedOutline(guiGraphics, x, y, width, height, height / 2, DrawUtil.withAlpha(0x14FFFFFF, opacity));
		int fillStart;
		int fillEnd;
		if (progress < 0.0F) {
			// In indeterminate mode, the travel eases from 0 to 1 and back about every 3.5 seconds
			// (2*pi/1.8). On a 200-wide bar the 50-wide chunk starts anywhere from x to x+150.
			float travel = (float) (0.5D - 0.5D * Math.cos(elapsed * 1.8D));
			int chunk = width / 4;
			fillStart = x + Math.round(travel * (width - chunk));
			fillEnd = fillStart + chunk;
		} else {
			fillStart = x;
			// Progress is clamped to [0, 1]. Progress 0.37 on a 200-wide bar ends the fill at
			// x+74.
			fillEnd = x + Math.round(width * Math.max(0.0F, Math.min(1.0F, progress)));
		}
		if (fillEnd - fillStart < 2) {
			return;
		}
		// Fill as solid vertical slices with exact edges so the rounded track shows through on the round caps
		int steps = Math.max(1, (fillEnd - fillStart) / 3);
		for (int i = 0; i < steps; i++) {
			int x0 = fillStart + (fillEnd - fillStart) * i / steps;
			int x1 = fillStart + (fillEnd - fillStart) * (i + 1) / steps;
			// Slice color depends on the slice's position across the whole bar, not across the
			// fill, so a moving chunk changes hue as it travels.
			int stepColor = DrawUtil.withAlpha(DrawUtil.lerpColor(0xFF3B82F6, 0xFF22D3EE, (float) (x0 - x) / width), opacity);
			// Inner slices stop one unit short of each end, and the end columns are drawn one unit
			// shorter at the top and bottom. This cuts off the corners so the fill looks rounded.
			guiGraphics.method_25294(Math.max(x0, fillStart + 1), y, Math.min(x1, fillEnd - 1), y + height, stepColor);
			if (i == 0) {
				guiGraphics.method_25294(fillStart, y + 1, fillStart + 1, y + height - 1, stepColor);
			}
			if (i == steps - 1) {
				guiGraphics.method_25294(fillEnd - 1, y + 1, fillEnd, y + height - 1, stepColor);
			}
		}
		// The shine position runs from -0.2 to 1.2 of the fill span every 1.75 seconds, so it
		// enters and leaves from beyond the fill's edges. The 13 columns fade with distance and
		// are clipped to the fill.
		int shineX = fillStart + Math.round(((elapsed * 0.8F) % 1.4F - 0.2F) * (fillEnd - fillStart));
		for (int xx = -6; xx <= 6; xx++) {
			int px = shineX + xx;
			if (px < fillStart || px >= fillEnd) continue;
			guiGraphics.method_25294(px, y, px + 1, y + height, DrawUtil.withAlpha(0x60FFFFFF, opacity * (1.0F - Math.abs(xx) / 7.0F)));
		}
	}

	private static void drawTexturedProgress(class_332 guiGraphics, RenderUtil.CachedTexture cap, int x, int y, int width, int height, float progress, float opacity, float elapsed) {
		float cornerRadius = height / 2.0F;
		drawCappedTexture(guiGraphics, cap, x, y, width, height, DrawUtil.withAlpha(0x22FFFFFF, opacity), DrawUtil.withAlpha(0x22FFFFFF, opacity));
		float fillStart;
		float fillEnd;
		if (progress < 0.0F) {
			float travel = (float) (0.5D - 0.5D * Math.cos(elapsed * 1.8D));
			float chunk = width / 4.0F;
			fillStart = x + travel * (width - chunk);
			fillEnd = fillStart + chunk;
		} else {
			fillStart = x;
			fillEnd = x + width * Math.max(0.0F, Math.min(1.0F, progress));
		}
		// The fill is skipped when it is shorter than the bar height, since two caps of half the
		// height each need at least that much width.
		if (fillEnd - fillStart < height) {
			return;
		}
		// The start and end colors are sampled at the fill's own edges relative to the full bar,
		// which matches the slice gradient of the fallback path.
		drawCappedTexture(guiGraphics, cap, fillStart, y, fillEnd - fillStart, height, DrawUtil.withAlpha(DrawUtil.lerpColor(0xFF3B82F6, 0xFF22D3EE, (fillStart - x) / width), opacity), DrawUtil.withAlpha(DrawUtil.lerpColor(0xFF3B82F6, 0xFF22D3EE, (fillEnd - x) / width), opacity));
		float shineX = fillStart + ((elapsed * 0.8F) % 1.4F - 0.2F) * (fillEnd - fillStart);
		for (int xx = -8; xx <= 8; xx++) {
			float px = shineX + xx;
			// The shine stays clear of the round caps. Its falloff is squared and divides by 9, so
			// even the outermost columns keep a little light.
			if (px < fillStart + cornerRadius || px >= fillEnd - cornerRadius) continue;
			float falloff = 1.0F - Math.abs(xx) / 9.0F;
			guiGraphics.method_25294((int) px, y, (int) px + 1, y + height, DrawUtil.withAlpha(0x50FFFFFF, opacity * falloff * falloff));
		}
	}

	private static void drawCappedTexture(class_332 guiGraphics, RenderUtil.CachedTexture cap, float x, float y, float width, float height, int startColor, int endColor) {
		// Each piece is drawn in physical-pixel space, translated to its GUI position and then
		// scaled down by the GUI scale. capWidth = height/2 matches half the cap texture when that
		// texture was built at height * guiScale: height 5 at scale 2 gives a 10-pixel texture and
		// 5-pixel halves, which is 2.5 GUI units.
		float inverseScale = (float) (1.0D / RenderUtil.getGuiScale());
		int textureSize = cap.width();
		float capWidth = height / 2.0F;
		guiGraphics.method_51448().pushMatrix();
		guiGraphics.method_51448().translate(x, y);
		guiGraphics.method_51448().scale(inverseScale, inverseScale);
		guiGraphics.method_25293(class_10799.field_56883, cap.texture(), 0, 0, 0.0F, 0.0F, textureSize / 2, textureSize, textureSize / 2, textureSize, textureSize, textureSize, startColor);
		guiGraphics.method_51448().popMatrix();
		guiGraphics.method_51448().pushMatrix();
		guiGraphics.method_51448().translate(x + width - capWidth, y);
		guiGraphics.method_51448().scale(inverseScale, inverseScale);
		// The right half takes textureSize - textureSize/2 pixels, so an odd-sized texture still
		// covers every column between the two halves.
		guiGraphics.method_25293(class_10799.field_56883, cap.texture(), 0, 0, textureSize / 2, 0.0F, textureSize - textureSize / 2, textureSize, textureSize - textureSize / 2, textureSize, textureSize, textureSize, endColor);
		guiGraphics.method_51448().popMatrix();
		float middleWidth = width - 2.0F * capWidth;
		// When the width is no more than the height, the two caps meet and there is no middle
		// band.
		if (middleWidth <= 0.0F) {
			return;
		}
		guiGraphics.method_51448().pushMatrix();
		guiGraphics.method_51448().translate(x + capWidth, y);
		guiGraphics.method_51448().scale(inverseScale, inverseScale);
		int pixels = Math.round(middleWidth / inverseScale);
		// Limits the middle band to about 64 slices, whatever its width. Each slice is colored at
		// its midpoint between startColor and endColor.
		int step = Math.max(1, pixels / 64);
		for (int px = 0; px < pixels; px += step) {
			guiGraphics.method_25294(px, 0, Math.min(pixels, px + step), textureSize, DrawUtil.lerpColor(startColor, endColor, (px + step / 2.0F) / pixels));
		}
		guiGraphics.method_51448().popMatrix();
	}
	public static void drawSplash(class_332 guiGraphics, int width, int height, float intensity, float progress, float pulse) {
		drawSplashMessage(guiGraphics, width, height, intensity, progress, pulse, null);
	}
	public static void drawSplashMessage(class_332 guiGraphics, int width, int height, float intensity, float progress, float pulse, String status) {
		drawBackground(guiGraphics, width, height, intensity);
		// The content fades with the lower of intensity and pulse. The background follows
		// intensity alone, so at near-zero content alpha only the background is drawn.
		float alpha = Math.min(intensity, pulse);
		if (alpha <= 0.01F) {
			return;
		}
		// At 1280x720 the spinner is 720/7=102, and top = 360-51 = 309. top is passed as the
		// spinner's center y, not its upper edge.
		int spinnerSize = Math.max(24, Math.min(width, height) / 7);
		int top = height / 2 - spinnerSize / 2;
		drawSpinner(guiGraphics, width / 2, top, spinnerSize, alpha);
		// Bitmap pixel size is 102/28 = 3 in that example. The title text starts at 309+102+34 =
		// 445.
		int scale = Math.max(1, spinnerSize / 28);
		int textTop = top + spinnerSize + spinnerSize / 3;
		float titleSize = Math.max(10.0F, spinnerSize * 0.34F);
		// A gradientStart of 8 switches color at index 8 of "USELESS CLIENT", so "CLIENT" is drawn
		// in the cyan accent.
		if (!drawTextTexture(guiGraphics, "USELESS CLIENT", width / 2.0F, textTop - titleSize * 0.15F, titleSize, true, DrawUtil.withAlpha(0xFFF5F7FB, alpha), 0xFF22D3EE, 8)) {
			drawBitmapText(guiGraphics, "USELESS CLIENT", width / 2, textTop, scale + 1, DrawUtil.withAlpha(0xFFF5F7FB, alpha), DrawUtil.withAlpha(0xFF22D3EE, alpha), 8);
		}
		int barWidth = Math.min(width * 2 / 3, spinnerSize * 5);
		// Leaves room for the bitmap title's height before the bar, which is 7*(3+1)+8 = 36 units
		// in the example.
		int barY = textTop + 7 * (scale + 1) + 8;
		if (status != null) {
			// The gradient color 0 and the large start indices 999 and 99 keep the status text in
			// one color.
			if (!drawTextTexture(guiGraphics, status, width / 2.0F, barY - 2, Math.max(8.0F, spinnerSize * 0.20F), false, DrawUtil.withAlpha(0xFF22D3EE, alpha), 0, 999)) {
				drawBitmapText(guiGraphics, status, width / 2, barY, scale, DrawUtil.withAlpha(0xFF22D3EE, alpha), 0, 99);
			}
			// A status line pushes the bar down by 5*scale+8, which is 23 units at scale 3.
			barY += 5 * scale + 8;
		}
		drawProgressBar(guiGraphics, width / 2 - barWidth / 2, barY, barWidth, Math.max(3, scale * 2), progress, alpha);
		String percent = Math.round(progress * 100.0F) + "%";
		if (!drawTextTexture(guiGraphics, percent, width / 2.0F, barY + Math.max(3, scale * 2) + 6, Math.max(8.0F, spinnerSize * 0.2F), false, DrawUtil.withAlpha(0xFF9AA3B5, alpha), 0, 999)) {
			drawBitmapText(guiGraphics, percent, width / 2, barY + scale * 2 + 8, scale, DrawUtil.withAlpha(0xFF9AA3B5, alpha), 0, 99);
		}
	}
	public static void drawLoadingScreen(class_332 guiGraphics, int width, int height, String title, String stage, float progress) {
		drawBackground(guiGraphics, width, height, 1.0F);
		class_327 font = class_310.method_1551().field_1772;
		// Unlike the splash, the spinner is raised 14 units and never smaller than 28, with
		// everything at full opacity.
		int spinnerSize = Math.max(28, Math.min(width, height) / 7);
		int top = height / 2 - spinnerSize / 2 - 14;
		drawSpinner(guiGraphics, width / 2, top, spinnerSize, 1.0F);
		int textTop = top + spinnerSize + 14;
		if (!drawTextTexture(guiGraphics, title, width / 2.0F, textTop, 15.0F, true, 0xFFF5F7FB, 0, 999)) {
			guiGraphics.method_51448().pushMatrix();
			guiGraphics.method_51448().translate(width / 2.0F, textTop);
			guiGraphics.method_51448().scale(1.5F, 1.5F);
			// The fallback title is drawn at 1.5x scale, and its x is shifted left by half the
			// font-measured width so it stays centered.
			guiGraphics.method_51433(font, title, -font.method_1727(title) / 2, 0, 0xFFF5F7FB, false);
			guiGraphics.method_51448().popMatrix();
		}
		// An empty or null stage draws nothing. Because of &&, drawTextTexture is only called for
		// a non-empty stage, and the font fallback runs only when that call returns false.
		if (stage != null && !stage.isEmpty() && !drawTextTexture(guiGraphics, stage, width / 2.0F, textTop + 19, 10.0F, false, 0xFF9AA3B5, 0, 999)) {
			DrawUtil.drawCenteredString(guiGraphics, font.method_27523(stage, width - 40), width / 2, textTop + 18, 0xFF9AA3B5);
		}
		int barWidth = Math.min(240, width - 40);
		int barTop = textTop + 36;
		drawProgressBar(guiGraphics, width / 2 - barWidth / 2, barTop, barWidth, 5, progress, 1.0F);
		// The percent label is shown only in determinate mode, right-aligned to the bar in the
		// font fallback.
		if (progress >= 0.0F) {
			String percentText = Math.round(progress * 100.0F) + "%";
			if (!drawTextTexture(guiGraphics, percentText, width / 2.0F + barWidth / 2.0F - 10.0F, barTop + 9, 9.0F, false, 0xFF5E6779, 0, 999)) {
				DrawUtil.drawString(guiGraphics, percentText, width / 2 + barWidth / 2 - font.method_1727(percentText), barTop + 9, 0xFF5E6779);
			}
		}
		// Rotating tip, rendered as a high-resolution texture when available.
		String tip = "Tip: " + TIPS[(int) (elapsedSeconds() / 5.0F) % TIPS.length];
		RenderUtil.CachedTexture tipTexture = RenderUtil.getTextTexture(tip, false, (float) (10.0D * RenderUtil.getGuiScale()), 0xFF9AA3B5, 0xFF9AA3B5, 999);
		if (tipTexture != null) {
			float tipWidth = (float) (tipTexture.width() / RenderUtil.getGuiScale());
			float tipHeight = (float) (tipTexture.height() / RenderUtil.getGuiScale());
			int pillWidth = Math.round(tipWidth) + 20;
			// The pill is 20 units wider than the tip text and 6 taller. Its corner radius is half
			// its height, so the ends are fully round.
			DrawUtil.drawRoundedPanel(guiGraphics, width / 2 - pillWidth / 2, height - 32, pillWidth, Math.round(tipHeight) + 6, Math.round(tipHeight / 2.0F + 3.0F), 0xB00E1119, 0x17FFFFFF);
			RenderUtil.drawTexture(guiGraphics, tipTexture, width / 2.0F - tipWidth / 2.0F, height - 29, 0xFFFFFFFF);
		} else {
			String fallbackTip = font.method_27523(tip, width - 40);
			int pillWidth = font.method_1727(fallbackTip) + 20;
			DrawUtil.drawRoundedPanel(guiGraphics, width / 2 - pillWidth / 2, height - 30, pillWidth, 18, 9, 0xB00E1119, 0x17FFFFFF);
			DrawUtil.drawCenteredString(guiGraphics, fallbackTip, width / 2, height - 25, 0xFF9AA3B5);
		}
	}
	private static final Map<Character, String> GLYPHS = new HashMap<>();
	static {
		// In each entry, the first character is the key and the remaining 15 digits are a 3-wide,
		// 5-tall bitmap in row-major order, with '1' marking a lit cell. Characters with no entry,
		// such as space or lowercase letters, leave a blank cell.
		for (String glyphPixels : new String[]{"A010101111101101", "B110101110101110", "C011100100100011", "D110101101101110", "E111100110100111", "F111100110100100", "G011100101101011", "H101101111101101", "I111010010010111", "J001001001101010", "K101101110101101", "L100100100100111", "M101111111101101", "N110101101101101", "O010101101101010", "P110101110100100", "Q010101101110011", "R110101110101101", "S011100010001110", "T111010010010010", "U101101101101111", "V101101101101010", "W101101111111101", "X101101010101101", "Y101101010010010", "Z111001010100111", "0111101101101111", "1010110010010111", "2110001010100111", "3110001010001110", "4101101111001001", "5111100110001110", "6011100111101111", "7111001010010010", "8111101111101111", "9111101111001110", "%101001010100101", ".000000000000010"}) {
			GLYPHS.put(glyphPixels.charAt(0), glyphPixels.substring(1));
		}
	}
	// 3x5 bitmap text drawn as filled squares of the given pixel size.
	// Characters from index gradientStart on use gradientColor; a gradientColor of 0 disables the switch.
	private static void drawBitmapText(class_332 guiGraphics, String text, int centerX, int topY, int pixel, int argb, int gradientColor, int gradientStart) {
		// Each character takes 3 pixels plus a 1-pixel gap. The trailing gap is left out of the
		// centered width, so "12%" at pixel 2 is 3*8-2 = 22 wide and starts 11 left of centerX.
		int advance = 4 * pixel;
		int startX = centerX - (text.length() * advance - pixel) / 2;
		for (int i = 0; i < text.length(); i++) {
			String glyph = GLYPHS.get(text.charAt(i));
			int color = (i >= gradientStart && gradientColor != 0) ? gradientColor : argb;
			if (glyph != null) {
				for (int j = 0; j < 15; j++) {
					if (glyph.charAt(j) != '1') continue;
					// Index j maps to column j % 3 and row j / 3.
					int px = startX + (j % 3) * pixel;
					int py = topY + (j / 3) * pixel;
					guiGraphics.method_25294(px, py, px + pixel, py + pixel, color);
				}
			}
			startX += advance;
		}
	}
	/**
	 * Draws each row of '#' cells as horizontal runs, one unit tall, in the caller's current
	 * transform.
	 */
	static void drawMarkers(class_332 guiGraphics, String[] rows, int argb) {
		for (int y = 0; y < rows.length; y++) {
			String row = rows[y];
			int runStart = -1;
			// The loop runs one step past the row end, where lit is false, so a run that reaches
			// the last column is still drawn.
			for (int x = 0; x <= row.length(); x++) {
				boolean lit = x < row.length() && row.charAt(x) == '#';
				if (lit && runStart < 0) {
					runStart = x;
				} else if (!lit && runStart >= 0) {
					guiGraphics.method_25294(runStart, y, x, y + 1, argb);
					runStart = -1;
				}
			}
		}
	}
}
