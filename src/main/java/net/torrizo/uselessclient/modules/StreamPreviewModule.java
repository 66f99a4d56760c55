/*
 * A HUD element that draws a 16:9 preview of the targeted stream under a 12 px header with a LIVE
 * badge and the streamer's name. It is visible only while a stream is targeted outside
 * StreamScreen.
 */
package net.torrizo.uselessclient.modules;

import java.util.UUID;

import net.minecraft.class_1802;
import net.minecraft.class_332;

/**
 * Small preview of the watched stream, shown outside the stream screen.
 */
public class StreamPreviewModule extends HudModule {

	private final SliderSetting widthSetting = addDoubleSettingWithTooltip(
		"size", "Width", 200.0, 100.0, 480.0, 10.0, " px");

	public StreamPreviewModule() {
		super("stream_preview", "Stream Preview", "Shows the stream you are watching while you play",
			() -> class_1802.field_8892, 0.69, 0.16, Category.UTILITY);
		hidden = true;
	}

	@Override
	public boolean isDefaultEnabled() {
		return true;
	}

	@Override
	public boolean isVisible() {
		// Only while a stream is targeted and not on the stream screen itself
		return ScreenStream.targetUuid != null && !(client.field_1755 instanceof StreamScreen);
	}

	@Override
	public void render(class_332 context, boolean scaled) {
		int w = widthSetting.getIntValue();
		// Integer math: width 200 gives 200 * 9 / 16 = 112, so the element is 200 × 124.
		int innerH = w * 9 / 16;
		width = w;
		height = innerH + 12; // 12 px header line for the LIVE badge

		DrawUtil.fillRoundedRect(context, 0, 0, w, innerH + 12, 4,
			backgroundSetting.getValue2() ? backgroundColorSetting.getColor() : 0xC0000000);

		// With no target, ScreenStream.render is not called and the placeholder text is drawn
		// instead.
		boolean rendered = ScreenStream.targetUuid != null
			&& ScreenStream.render(context, 0, 12, w, innerH);

		// LIVE badge and streamer name
		UUID langt = ScreenStream.targetUuid;
		// Starts from the display name. When no cosmetic state exists, a roster entry with the
		// same uuid overrides it, and the last match wins.
		String text2 = langt == null ? "Stream" : NetworkSync.getDisplayName(langt);
		var state = langt == null ? null : NetworkSync.findCosmetic(langt);
		if (state == null && langt != null) {
			for (NetworkSync.Friend other : VoiceChat.getRoster()) {
				if (other.uuid().equals(langt))
					text2 = other.name();
			}
		}
		DrawUtil.fillRoundedRect(context, 3, 2, 24, 8, 2, 0xFFE5484D);
		context.method_51448().pushMatrix();
		context.method_51448().translate(5f, 3f);
		context.method_51448().scale(0.75f, 0.75f);
		context.method_51433(client.field_1772, "LIVE", 2, 0, 0xFFFFFFFF, false);
		context.method_51448().popMatrix();
		context.method_51433(client.field_1772, text2, 31, 2, textColorSetting.getColor(),
			textShadowSetting.getValue2());

		// The scaled flag picks "Stream preview" over "Waiting for video ..."; the text sits 4 px
		// above the vertical centre of the video area.
		if (!rendered) {
			DrawUtil.drawCenteredString(context, scaled ? "Stream preview" : "Waiting for video ...",
				w / 2, 12 + innerH / 2 - 4, 0xFF8A94A8);
		}
	}
}
