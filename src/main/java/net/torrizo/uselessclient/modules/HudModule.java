/*
 * Base for screen overlays that keeps position as fractions of the screen, along with scale and
 * look settings and shared drawing helpers. The constructor registers the scale, background,
 * color, shadow and bracket settings and remembers the starting position for resetPosition.
 * Subclasses draw in their own unscaled space through render and set width and height, usually via
 * drawBoxedText or drawLines. scaledX and scaledY turn the fractions into pixels, and toJson and
 * fromJson add the position to the base module's saved data.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_332;

/** HUD module with its own relative position, size and display settings. */
public abstract class HudModule extends Module {
	/**
	 * Fractions of the screen size. For example, 0.5 on a 1920-wide screen gives scaledX 960.
	 */
	public double relativeX;
	public double relativeY;
	/**
	 * Starting position, restored by resetPosition.
	 */
	private final double defaultRelativeX;
	private final double defaultRelativeY;
	/**
	 * Unscaled size, overwritten by the draw helpers. Readers such as the importer see the last
	 * drawn size or this 50x18 default.
	 */
	public int width = 50;
	public int height = 18;
	public boolean showInPreview;
	public final SliderSetting scaleSetting;
	public final BooleanSetting backgroundSetting;
	public final ColorSetting backgroundColorSetting;
	public final ColorSetting textColorSetting;
	public final BooleanSetting textShadowSetting;
	public final ChoiceSetting bracketsSetting;

	protected HudModule(String moduleId, String defaultDisplayName, String defaultDescription, Supplier<class_1792> iconStack, double x, double y, Category... categories) {
		// Category.HUD is always passed ahead of the subclass's own categories.
		super(moduleId, defaultDisplayName, defaultDescription, iconStack, Category.HUD, categories);
		this.relativeX = x;
		this.relativeY = y;
		this.defaultRelativeX = x;
		this.defaultRelativeY = y;
		// The scale slider ranges from 0.5 to 3.0 in steps of 0.05.
		this.scaleSetting = addDoubleSettingWithTooltip("scale", "Scale", 1.0D, 0.5D, 3.0D, 0.05D, "x");
		this.backgroundSetting = addBooleanSetting("background", "Background", true);
		// Shown only while the background is turned on.
		this.backgroundColorSetting = (ColorSetting) addColorSetting("bg_color", "Background Color", 0x6F000000).visibleWhen(backgroundSetting::getValue2);
		this.textColorSetting = addColorSetting("text_color", "Text Color", 0xFFFFFFFF);
		this.textShadowSetting = addBooleanSetting("text_shadow", "Text Shadow", true);
		// Default None; applyBrackets matches the other choices by these exact strings.
		this.bracketsSetting = addModeSetting("brackets", "Brackets", "None", "None", "[ ]", "( )", "< >");
	}

	public void resetPosition() {
		relativeX = defaultRelativeX;
		relativeY = defaultRelativeY;
	}

	public abstract void render(class_332 graphics, boolean preview);

	/** Whether the element currently has something to show; true by default. */
	public boolean isVisible() {
		return true;
	}

	public int scaledX(int screenWidth) {
		// Rounded to the nearest pixel: 0.005 on 1920 is 9.6, which gives 10.
		return (int) Math.round(relativeX * screenWidth);
	}

	public int scaledY(int screenHeight) {
		return (int) Math.round(relativeY * screenHeight);
	}

	public float getScale() {
		return scaleSetting.getFloatValue();
	}

	protected String applyBrackets(String text) {
		return switch (bracketsSetting.getValue()) {
			case "[ ]" -> "[" + text + "]";
			case "( )" -> "(" + text + ")";
			case "< >" -> "<" + text + ">";
			default -> text;
		};
	}

	/** Draws a single centered text line inside an automatically sized background box. */
	protected void drawBoxedText(class_332 graphics, String text) {
		String full = applyBrackets(text);
		int textWidth = client.field_1772.method_1727(full);
		// The box has a minimum width of 56 and 6 pixels of padding per side. For example, text 60
		// wide gives a 72-wide box with the text at x 6.
		width = Math.max(56, textWidth + 12);
		height = 18;

		if (backgroundSetting.getValue2()) {
			DrawUtil.fillRect(graphics, 0, 0, width, height, backgroundColorSetting.getColor());
		}

		// The text is centred when the 56 minimum applies: text 30 wide gives x 13.
		graphics.method_51433(client.field_1772, full, (width - textWidth) / 2, 5, textColorSetting.getColor(), textShadowSetting.getValue2());
	}

	/** Draws a multi-line stack inside an automatically sized background box. */
	protected void drawLines(class_332 graphics, List<String> lines) {
		int lineHeight = 10;
		int maxWidth = 0;

		for (String line : lines) {
			maxWidth = Math.max(maxWidth, client.field_1772.method_1727(line));
		}

		// 5 pixels of padding on each side of the widest line.
		width = maxWidth + 10;
		// For example, three lines give a height of 37. An empty list gives a 10x7 box.
		height = lines.size() * lineHeight + 7;

		if (backgroundSetting.getValue2()) {
			DrawUtil.fillRect(graphics, 0, 0, width, height, backgroundColorSetting.getColor());
		}

		// Lines start 4 down and step 10, so three lines start at 4, 14 and 24 in a 37-high box.
		int y = 4;

		for (String line : lines) {
			graphics.method_51433(client.field_1772, line, 5, y, textColorSetting.getColor(), textShadowSetting.getValue2());
			y += lineHeight;
		}
	}

	@Override
	public JsonObject toJson() {
		JsonObject root = super.toJson();
		// Saved as fractions, so positions still fit after the screen size changes.
		root.addProperty("x", relativeX);
		root.addProperty("y", relativeY);
		return root;
	}

	@Override
	public void fromJson(JsonObject root) {
		// Base fields are restored first; when "x" is missing, the current position is kept.
		super.fromJson(root);
		// The presence of "x" decides; "y" is then read without a check.
		if (root.has("x")) {
			relativeX = root.get("x").getAsDouble();
			relativeY = root.get("y").getAsDouble();
		}
	}
}
