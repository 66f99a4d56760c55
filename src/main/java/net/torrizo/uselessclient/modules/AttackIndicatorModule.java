/*
 * Draws a progress indicator near the middle of the screen for whichever player action is under
 * way. Each frame, render asks computeState for the active source with the highest priority. It
 * then eases that progress and the opacity using the time since the last frame, picks a colour,
 * moves the centre by the position and offset settings, and draws the chosen shape. When the state
 * goes from something to nothing, a timed ready flash can play at full fraction. The animation
 * fields and the loaded image texture persist between frames, so render is meant to run once per
 * frame.
 */
package net.torrizo.uselessclient.modules;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_746;
import net.torrizo.uselessclient.mixin.MultiPlayerGameModeAccessor;

public class AttackIndicatorModule extends Module {

    /**
     * Folder under the Fabric config directory where the Image shape looks for files; loadImage
     * skips any name that resolves outside it.
     */
    private static final Path indicatorsDir = FabricLoader.getInstance().getConfigDir()
            .resolve("uselessclient/indicators");

    private final ChoiceSetting shape = addModeSetting("shape", "Indicator Shape", "Ring",
            "Ring", "Arc", "Bar", "Side Bars", "Dots", "Percent", "Image");
    private final ChoiceSetting position = addModeSetting("position", "Position", "Below",
            "Below", "Above", "Around", "Left", "Right");
    private final SliderSetting size = addDoubleSetting("size", "Size", 9, 4, 30, 1);
    /**
     * Used as the line width for Ring and Arc, the bar height for Bar, the bar width for Side Bars
     * and the dotSize for Dots, so it is hidden only for Percent and Image.
     */
    private final SliderSetting ringThickness = (SliderSetting) addDoubleSetting("ring_thickness", "Thickness", 2, 1, 4, 1)
            .visibleWhen(() -> !shape.isSelected("Percent") && !shape.isSelected("Image"));
    private final SliderSetting dotCount = (SliderSetting) addDoubleSetting("dots", "Dot Count", 5, 3, 12, 1)
            .visibleWhen(() -> shape.isSelected("Dots"));
    private final SliderSetting offsetX = addDoubleSetting("offset_x", "Offset X", 0, -60, 60, 1);
    private final SliderSetting offsetY = addDoubleSetting("offset_y", "Offset Y", 0, -60, 60, 1);
    /**
     * The value is trimmed and resolved against indicatorsDir in loadImage; changing it reloads
     * the texture on the next Image frame.
     */
    private final TextSetting imageFile = (TextSetting) addKeySetting("image", "Image File (in indicators folder)", "indicator.png", 64)
            .visibleWhen(() -> shape.isSelected("Image"));
    private final ButtonSetting openFolderButton = addButton("open_folder", "Indicator Images", "Open Folder",
            AttackIndicatorModule::openFolder);
    private final BooleanSetting showPercent = (BooleanSetting) addBooleanSetting("show_percent", "Show Percent Next To It", false)
            .visibleWhen(() -> !shape.isSelected("Percent"));
    private final BooleanSetting blockBreaking = addBooleanSetting("block_breaking", "Block Breaking", true);
    private final BooleanSetting eating = addBooleanSetting("eating", "Eating and Drinking", true);
    private final BooleanSetting ranged = addBooleanSetting("ranged", "Ranged Weapon Draw", true);
    private final BooleanSetting cooldowns = addBooleanSetting("cooldowns", "Item Cooldowns", true);
    private final BooleanSetting weaponPriority = addBooleanSetting("weapon_priority", "Weapon Priority (attack first)", false);
    private final BooleanSetting onlyWhenAimingAtEntity = addBooleanSetting("only_target", "Only When Aiming At Entity", false);

    private final BooleanSetting colorOverride = addBooleanSetting("color_override", "Color Override", false);
    private final ColorSetting color = (ColorSetting) addColorSetting("color", "Color", 0xFF2F7DF6).visibleWhen(colorOverride::getValue2);
    private final BooleanSetting gradient = addBooleanSetting("gradient", "Gradient (empty to full)", false);
    private final ColorSetting gradientStart = (ColorSetting) addColorSetting("gradient_start", "Gradient Start", 0xFFE04040).visibleWhen(gradient::getValue2);
    private final ColorSetting gradientEnd = (ColorSetting) addColorSetting("gradient_end", "Gradient End", 0xFF40E070).visibleWhen(gradient::getValue2);
    private final ColorSetting background = addColorSetting("background", "Background", 0x80000000);
    /**
     * When set, render passes 0 as the backdrop. drawArc, Dots and drawImage skip anything in
     * colour 0, so their empty part is not drawn.
     */
    private final BooleanSetting noNegativeColor = addBooleanSetting("no_negative", "Disable Negative Color", false);

    private final BooleanSetting smoothAnimation = addBooleanSetting("smooth", "Smooth Animation", true);
    private final BooleanSetting fadeInOut = addBooleanSetting("fade", "Fade In and Out", true);
    private final BooleanSetting readyFlash = addBooleanSetting("ready_flash", "Flash When Ready", true);
    private final SliderSetting readyFlashTime = (SliderSetting) addDoubleSetting("ready_time", "Ready Flash Time", 250, 50, 1000, 50, "ms")
            .visibleWhen(readyFlash::getValue2);
    private final ColorSetting readyColor = (ColorSetting) addColorSetting("ready_color", "Ready Color", 0xFFFFFFFF)
            .visibleWhen(readyFlash::getValue2);
    private final BooleanSetting readyPulse = (BooleanSetting) addBooleanSetting("ready_pulse", "Pulse When Ready", true)
            .visibleWhen(readyFlash::getValue2);

    public final BooleanSetting hideVanilla = addBooleanSetting("hide_vanilla", "Hide Vanilla Indicator", true);

    /**
     * Progress currently drawn, eased toward the computed target in render.
     */
    private float displayedProgress;
    /**
     * Opacity from 0 to 1, moved toward 1 while shown and toward 0 otherwise; below 0.02 nothing
     * is drawn.
     */
    private float indicatorAlpha;
    /**
     * Colour of the previous drawn frame, reused while the indicator fades out with no state.
     */
    private int lastColor = 0xFFFFFFFF;
    /**
     * True while the previous frame had a state; its change to false marks the moment to start the
     * ready flash.
     */
    private boolean wasReady;
    /**
     * End of the flash on the same clock as method_658; it stays 0 until the first flash.
     */
    private long readyFlashEndTime;
    /**
     * A value of 0 means there was no earlier frame, so the first frame uses dt 0 and does not
     * animate.
     */
    private long lastFrameTime;

    /**
     * Trimmed name that loadImage last tried. It is kept even when loading failed, so a bad name
     * is not read again every frame.
     */
    private String loadedImageName;
    /**
     * Registered texture id, or null when no image is loaded; textureWidth and textureHeight hold
     * the source size for the aspect ratio and the cropping.
     */
    private class_2960 indicatorTexture;
    private int textureWidth;
    private int textureHeight;

    public AttackIndicatorModule() {
        super("attack_indicator", "Attack Indicator", "Custom attack indicator: shapes, images, colors and animations",
                () -> class_1802.field_8475, Category.PVP);
    }

    /**
     * Progress, where 0 is empty and 1 is full, plus the source's own colour, which render uses
     * unless an override or gradient applies.
     */
    record IndicatorState(float progress, int color) {}

    /**
     * Picks one source in a fixed order. Attack charge comes first only when weaponPriority is on
     * and strength is below 1. Then come block breaking, eating or drinking, the two ranged item
     * checks and the held item cooldown, with attack charge last. It returns null when nothing
     * applies, and render treats that as ready. Both client.field_1724 and client.field_1761 must
     * be non-null; render checks this first.
     */
    private IndicatorState computeState() {
        class_746 player = client.field_1724;
        MultiPlayerGameModeAccessor gameMode = (MultiPlayerGameModeAccessor) client.field_1761;

        IndicatorState attack = null;
        // A value of 1.0 or more gives no attack state; anything below 1.0 is shown as attack
        // progress.
        float strength = player.method_7261(0.0f);
        if (strength < 1.0f)
            attack = new IndicatorState(strength, 0xFFFFFFFF);

        if (weaponPriority.getValue2() && attack != null)
            return attack;

        if (blockBreaking.getValue2() && gameMode.useless$isDestroying())
            return new IndicatorState(gameMode.useless$destroyProgress(), 0xFFB0B0B0);

        if (player.method_6115()) {
            class_1799 using = player.method_6030();
            class_1839 useAction = using.method_7976();
            // Progress is 1 minus method_6014 divided by the total from method_7935, with the
            // total floored at 1 to avoid division by zero; for example, 8 of 32 gives 0.75.
            if (eating.getValue2() && (useAction == class_1839.field_8950 || useAction == class_1839.field_8946)) {
                int total = using.method_7935(player);
                return new IndicatorState(1.0f - (float) player.method_6014() / Math.max(1, total), 0xFFFFB347);
            }
            // Progress is method_6048 divided by 20, capped at 1; for example, 10 gives 0.5, and
            // anything from 20 up gives 1.
            if (ranged.getValue2() && using.method_7909() instanceof class_1753)
                return new IndicatorState(Math.min(1.0f, player.method_6048() / 20.0f), 0xFFE0C090);
            // Same as above, but divided by the charge time from class_1764.method_7775, floored
            // at 1; for example, a charge of 25 and a method_6048 of 10 give 0.4.
            if (ranged.getValue2() && using.method_7909() instanceof class_1764) {
                int charge = class_1764.method_7775(using, player);
                return new IndicatorState(Math.min(1.0f, player.method_6048() / (float) Math.max(1, charge)), 0xFFE0C090);
            }
        }

        if (cooldowns.getValue2()) {
            class_1799 held = player.method_6047();
            // A cooldown value c above 0 shows 1 - c, so the indicator fills as c falls; for
            // example, 0.25 left shows 0.75.
            float cooldown = player.method_7357().method_7905(held, 0.0f);
            if (cooldown > 0)
                return new IndicatorState(1.0f - cooldown, 0xFFB46CFF);
        }

        return attack;
    }

    public void render(class_332 context) {
        // computeState reads both of these fields, so render returns early when either is null and
        // leaves the animation state untouched.
        if (client.field_1724 == null || client.field_1761 == null)
            return;

        long nowTime = class_156.method_658();
        // Frame time in seconds, capped at 0.1 so that a long pause does not make the easing jump;
        // for example, 16 ms gives 0.016.
        float dt = lastFrameTime == 0 ? 0 : Math.min(0.1f, (nowTime - lastFrameTime) / 1000.0f);
        lastFrameTime = nowTime;

        IndicatorState state = computeState();
        // Clearing the state here also looks like becoming ready to the flash logic below, so
        // turning away from an entity can start the flash.
        if (onlyWhenAimingAtEntity.getValue2() && !(client.field_1765 instanceof class_3966))
            state = null;

        // The flash starts only on the frame where a state turns into null, and it lasts
        // readyFlashTime ms from then.
        if (state != null) {
            wasReady = true;
        } else if (wasReady) {
            wasReady = false;
            if (readyFlash.getValue2())
                readyFlashEndTime = nowTime + readyFlashTime.getIntValue();
        }
        // The flash shows only while there is still no state; a new state ends it at once.
        boolean flashingReady = state == null && nowTime < readyFlashEndTime;

        float target = state != null ? state.progress() : 1.0f;
        boolean shown = state != null || flashingReady;

        // Each frame moves the progress toward the target by a share of min(1, dt*25), about 0.42
        // at 60 fps. A drop of more than 0.3, such as a new charge starting near 0 after a full
        // one, snaps instead, so the indicator does not sweep backward.
        if (smoothAnimation.getValue2() && !(target < displayedProgress - 0.3f)) {
            displayedProgress += (target - displayedProgress) * Math.min(1.0f, dt * 25.0f);
        } else {
            displayedProgress = target;
        }

        float targetAlpha = shown ? 1.0f : 0.0f;
        // Same easing with a factor of min(1, dt*18); with fading off, the alpha jumps straight to
        // 0 or 1.
        indicatorAlpha = fadeInOut.getValue2()
                ? indicatorAlpha + (targetAlpha - indicatorAlpha) * Math.min(1.0f, dt * 18.0f)
                : targetAlpha;
        // Nearly invisible frames are skipped, but the easing above has already run, so the next
        // frame continues from these values.
        if (indicatorAlpha < 0.02f)
            return;

        // The order matters. The flash colour comes first, then a fading-out frame keeps the last
        // colour, then the override, then the gradient (driven by displayedProgress), and finally
        // the source colour.
        int stateColor;
        if (flashingReady)
            stateColor = readyColor.getValue2();
        else if (state == null)
            stateColor = lastColor;
        else if (colorOverride.getValue2())
            stateColor = color.getValue2();
        else if (gradient.getValue2())
            stateColor = DrawUtil.lerpColor(gradientStart.getValue2(), gradientEnd.getValue2(), displayedProgress);
        else
            stateColor = state.color();
        lastColor = stateColor;

        float overallAlpha = indicatorAlpha;
        // Pulse multiplier is 0.55 + 0.45*cos(2π*phase), where phase runs from 0 to 1 over the
        // flash: 1.0 at the start and end, 0.1 halfway.
        if (flashingReady && readyPulse.getValue2()) {
            float phase = 1.0f - (float) (readyFlashEndTime - nowTime) / Math.max(1, readyFlashTime.getIntValue());
            overallAlpha *= 0.55f + 0.45f * (float) Math.cos(phase * Math.PI * 2);
        }

        int draw = DrawUtil.withAlpha(stateColor, overallAlpha);
        int backdrop = noNegativeColor.getValue2() ? 0 : DrawUtil.withAlpha(background.getValue2(), overallAlpha);
        // During the flash, the shape is drawn full whatever displayedProgress is.
        float fraction = flashingReady ? 1.0f : displayedProgress;

        // The centre starts at the middle of the context plus the offsets; the switch below then
        // moves it by the position setting.
        int s = size.getIntValue();
        int cx = context.method_51421() / 2 + offsetX.getIntValue();
        int cy = context.method_51443() / 2 + offsetY.getIntValue();
        boolean ringLike = shape.isSelected("Ring") || shape.isSelected("Arc") || shape.isSelected("Dots");
        // Ring-like shapes move by their size, the others by fixed amounts. With size 9, a Ring
        // below moves down 14 and an Arc below moves down 10; on the left, a Ring moves 17 and a
        // Bar moves 19. Below and any unlisted value take the default branch.
        switch (position.getValue()) {
            case "Above" -> cy -= ringLike ? s + 5 : 10;
            case "Left" -> cx -= ringLike ? s + 8 : s + 10;
            case "Right" -> cx += ringLike ? s + 8 : s + 10;
            case "Around" -> { }
            default -> cy += ringLike && !shape.isSelected("Arc") ? s + 5 : 10;
        }
        // Arc covers only the half circle through (cx, cy - radius), so centring it Around pushes
        // it down 2.
        if (shape.isSelected("Arc") && position.isSelected("Around"))
            cy += 2;
        int thickness = ringThickness.getIntValue();

        // Ring and any unknown shape fall to default: a full circle starting at (cx, cy - radius).
        // Arc runs from (cx - radius, cy) through (cx, cy - radius) to (cx + radius, cy).
        switch (shape.getValue()) {
            case "Arc" -> drawArc(context, cx, cy, s, thickness, 180.0, 180.0, fraction, draw, backdrop);
            case "Image" -> drawImage(context, cx, cy, s, fraction, overallAlpha, backdrop);
            case "Bar" -> {
                // The backdrop spans the full 2*size width starting at cx - size. The fill covers
                // round(2*size*fraction) from the same left edge; for example, size 9 at 0.5 fills
                // 9 of 18.
                DrawUtil.fillRect(context, cx - s, cy, s * 2, thickness, backdrop);
                DrawUtil.fillRect(context, cx - s, cy, Math.round(s * 2 * fraction), thickness, draw);
            }
            case "Side Bars" -> {
                // Two vertical bars, each 2*size tall, sit gap px on either side of cx (gap is at
                // least 6). They fill upward from the bottom edge at cy + size; for example, size
                // 9 gives gap 6 and 9 filled px at 0.5.
                int height = s * 2;
                int gap = Math.max(6, s / 2);
                int filled = Math.round(height * fraction);
                for (int barX : new int[]{cx - gap - thickness, cx + gap}) {
                    DrawUtil.fillRect(context, barX, cy - s, thickness, height, backdrop);
                    DrawUtil.fillRect(context, barX, cy + s - filled, thickness, filled, draw);
                }
            }
            case "Dots" -> {
                // Dots are centred on cx with a spacing of 2*dotSize + 2. Dot i is filled once
                // (i+1)/dots reaches fraction, with 0.0001 slack for float error. For example, 5
                // dots at thickness 2 give spacing 6 and a first dot at cx - 12, and 0.5 fills 2
                // dots.
                int dots = dotCount.getIntValue();
                int dotSize = Math.max(1, thickness);
                int spacing = dotSize * 2 + 2;
                int startX = cx - (dots - 1) * spacing / 2;
                for (int i = 0; i < dots; i++) {
                    boolean filledDot = (float) (i + 1) / dots <= fraction + 0.0001f;
                    int dotColor = filledDot ? draw : backdrop;
                    if (dotColor != 0)
                        DrawUtil.fillCircle(context, startX + i * spacing, cy, dotSize, dotColor);
                }
            }
            default -> drawArc(context, cx, cy, s, thickness, -90.0, 360.0, fraction, draw, backdrop);
            case "Percent" ->
                    DrawUtil.drawCenteredString(context, Math.round(fraction * 100) + "%", cx, cy - 4, draw);
        }

        // The percent text goes right of the shape at cx + size + 4. The Percent shape already
        // shows it, so it is skipped there.
        if (showPercent.getValue2() && !shape.isSelected("Percent"))
            DrawUtil.drawString(context, Math.round(fraction * 100) + "%", cx + s + 4, cy - 4, draw);
    }

    /**
     * Approximates the arc with squares of side thickness, one per segment, centred on the circle.
     * The segment count is about the arc length in pixels, with a minimum of 48. A segment is
     * filled when its midpoint share (i+0.5)/segments is below fraction, and colour 0 is not
     * drawn. For example, a full circle of radius 9 has 56 segments, and fraction 0.5 fills the
     * first 28.
     */
    private static void drawArc(class_332 context, int cx, int cy, int radius, int thickness,
                                double start, double extent, float fraction, int draw, int backdrop) {
        int segments = Math.max(48, (int) (radius * 2 * Math.PI * extent / 360.0));
        for (int i = 0; i < segments; i++) {
            double angle = Math.toRadians(start + extent * (i + 0.5) / segments);
            int px = cx + (int) Math.round(Math.cos(angle) * radius) - thickness / 2;
            int py = cy + (int) Math.round(Math.sin(angle) * radius) - thickness / 2;
            int segmentColor = (i + 0.5f) / segments < fraction ? draw : backdrop;
            if (segmentColor != 0)
                context.method_25294(px, py, px + thickness, py + thickness, segmentColor);
        }
    }

    /**
     * Draws the whole image faintly as a backdrop, then the left fraction of it in full tint. The
     * image is 2*size tall, with a width that keeps the texture's aspect ratio. For example, a
     * 64x32 image at size 9 becomes 36x18, and 0.5 shows the left 18 px taken from a source width
     * of 32. A '?' shows when no texture is loaded.
     */
    private void drawImage(class_332 context, int cx, int cy, int size, float fraction, float alpha, int backdrop) {
        loadImage();
        if (indicatorTexture == null) {
            DrawUtil.drawCenteredString(context, "?", cx, cy - 4, DrawUtil.withAlpha(0xFFFF5555, alpha));
            return;
        }
        int height = size * 2;
        int width = Math.max(1, Math.round((float) (height * textureWidth) / textureHeight));
        int left = cx - width / 2;
        int top = cy - height / 2;
        int withBackdrop = DrawUtil.withAlpha(0x40FFFFFF, alpha);
        // The faint full image appears only when the backdrop is non-zero, in line with the
        // Disable Negative Color switch.
        if (backdrop != 0)
            context.method_25293(class_10799.field_56883, indicatorTexture, left, top,
                    0, 0, width, height, textureWidth, textureHeight, textureWidth, textureHeight, withBackdrop);
        int filledWidth = Math.round(width * fraction);
        // Both the drawn width and the source width passed after it are scaled by fraction, so the
        // visible part matches the same share of the image.
        if (filledWidth > 0)
            context.method_25293(class_10799.field_56883, indicatorTexture, left, top,
                    0, 0, filledWidth, height, Math.max(1, Math.round(textureWidth * fraction)), textureHeight,
                    textureWidth, textureHeight, DrawUtil.withAlpha(0xFFFFFFFF, alpha));
    }

    /**
     * Reloads only when the trimmed name changes: it releases the old texture first, then reads
     * the file and registers it under an id built from the hex hash of the name. Names that
     * normalise outside indicatorsDir, missing files and read errors leave indicatorTexture null
     * until the name changes again.
     */
    private void loadImage() {
        String name = imageFile.getValue().trim();
        if (name.equals(loadedImageName))
            return;
        loadedImageName = name;
        if (indicatorTexture != null) {
            client.method_1531().method_4615(indicatorTexture);
            indicatorTexture = null;
        }
        // normalize folds '..' parts, so startsWith rejects names such as '../x.png' that lead out
        // of the folder.
        Path file = indicatorsDir.resolve(name).normalize();
        if (!file.startsWith(indicatorsDir) || !Files.isRegularFile(file))
            return;
        try (InputStream in = Files.newInputStream(file)) {
            class_1011 image = class_1011.method_4309(in);
            textureWidth = image.method_4307();
            textureHeight = image.method_4323();
            indicatorTexture = class_2960.method_60655("uselessclient", "indicator/" + Integer.toHexString(name.hashCode()));
            client.method_1531().method_4616(indicatorTexture, new class_1043(() -> "useless attack indicator", image));
        } catch (Exception e) {
            indicatorTexture = null;
        }
    }

    /**
     * Creates the folder first so the open call gets an existing path; any error while creating it
     * is ignored.
     */
    private static void openFolder() {
        try {
            Files.createDirectories(indicatorsDir);
        } catch (Exception ignored) {
        }
        class_156.method_668().method_60932(indicatorsDir);
    }
}
