/*
 * Watches the screenshots folder for new PNG files and reacts to each one. It copies the image to
 * the clipboard or opens it, posts a chat message with click actions, and can show an animated
 * preview in a screen corner. It can also take a screenshot itself on death. onTick scans every
 * fifth world tick, comparing modification times with lastScreenshotTime, which starts at
 * construction so older files are ignored. onScreenshotTaken runs the after-action and loads the
 * preview texture, and renderPreview draws it each frame until its time runs out.
 */
package net.torrizo.uselessclient.modules;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_1802;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_318;
import net.minecraft.class_332;

public class ScreenshotModule extends Module {

    /**
     * Fixed id for the preview texture; each newly loaded preview is registered under this same id
     * and replaces the old one.
     */
    private static final class_2960 previewTexture = class_2960.method_60655("uselessclient", "screenshot_preview");

    private final BooleanSetting previewEnabled;
    private final SliderSetting previewDuration;
    private final SliderSetting animationDuration;
    private final BooleanSetting alignLeft;
    private final BooleanSetting alignTop;
    private final ChoiceSetting afterScreenshot;
    private final BooleanSetting openOption;
    private final BooleanSetting onDeath;
    private final BooleanSetting deathNoPreview;

    /**
     * Modification time in milliseconds of the last handled screenshot; a file that is not newer
     * than this is skipped.
     */
    private long lastScreenshotTime;

    /**
     * Zero means no preview is showing; renderPreview sets it back to zero when the preview ends.
     */
    private long previewStartTime;
    private int previewImgWidth, previewImgHeight;
    private class_1043 previewImageTexture;
    /**
     * Death state from the previous tick, so the death screenshot fires once on the transition
     * rather than on every tick while dead.
     */
    private boolean wasDead;
    /**
     * Set by a death screenshot and used up by the next handled file, whichever file that turns
     * out to be.
     */
    private boolean skipPreview;

    public ScreenshotModule() {
        super("screenshot", "Screenshot", "Extra screenshot features", () -> class_1802.field_8892, Category.UTILITY);
        lastScreenshotTime = System.currentTimeMillis();
        previewEnabled = addBooleanSetting("preview", "Screenshot Preview Enabled", true);

        previewDuration = addDoubleSettingWithTooltip("preview_duration", "Preview Duration", 3, 1, 10, 0.5, "s");
        previewDuration.visibleWhen(previewEnabled::getValue);

        animationDuration = addDoubleSettingWithTooltip("animation_duration", "Animation Duration", 0.3, 0.1, 1.0, 0.05, "s");
        animationDuration.visibleWhen(previewEnabled::getValue);

        alignLeft = addBooleanSetting("align_left", "Align Left", false);
        alignLeft.visibleWhen(previewEnabled::getValue);

        alignTop = addBooleanSetting("align_top", "Align Top", false);
        alignTop.visibleWhen(previewEnabled::getValue);

        afterScreenshot = addModeSetting("after", "After Screenshot", "Copy Image", "Nothing", "Copy Image", "Open Image");

        openOption = addBooleanSetting("open_option", "Show Open Option", true);

        onDeath = addBooleanSetting("death", "Screenshot on Death", false);

        deathNoPreview = addBooleanSetting("death_no_preview", "Disable Screenshot Preview on Death", true);
        deathNoPreview.visibleWhen(onDeath::getValue);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    private Path screenshotDir() {
        return FabricLoader.getInstance().getGameDir().resolve("screenshots");
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null) return;

        boolean isDead = mc.field_1724.method_29504();
        if (onDeath.getValue() && isDead && !wasDead) {
            skipPreview = deathNoPreview.getValue();
            // Taking the screenshot only writes the file; the folder scan below picks it up like
            // any other screenshot.
            class_318.method_1659(mc.field_1697, mc.method_1522(), msg -> {});
        }
        wasDead = isDead;

        // Scanning lists the whole folder, so it runs on one tick in five, and a new file is
        // noticed within that delay.
        if (mc.field_1687 == null || mc.field_1687.method_75260() % 5 != 0) return;

        Path dir = screenshotDir();
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> stream = Files.list(dir)) {
            // With two new files in one window, only the newest is handled; the other is then
            // older than lastScreenshotTime and is never reported.
            Path newest = stream
                    .filter(p -> p.toString().endsWith(".png"))
                    .max(Comparator.comparingLong(p -> p.toFile().lastModified()))
                    .orElse(null);
            if (newest == null) return;
            long lastModified = newest.toFile().lastModified();
            if (lastModified <= lastScreenshotTime) return;
            lastScreenshotTime = lastModified;
            onScreenshotTaken(newest.toFile());
        } catch (Exception ignored) {}
    }

    private void onScreenshotTaken(File file) {
        if (afterScreenshot.isSelected("Copy Image")) {
            copyToClipboard(file);
        } else if (afterScreenshot.isSelected("Open Image")) {
            class_156.method_668().method_672(file);
        }

        // The wording follows the mode: Copy Image says "copied", while Nothing and Open Image say
        // "saved".
        var msg = class_2561.method_43470("§9[Useless] §fScreenshot " + (afterScreenshot.isSelected("Copy Image") ? "copied" : "saved") + " ");

        if (openOption.getValue()) {
            msg = msg.method_27661().method_10852(class_2561.method_43470("§b[Open]").method_27694(s -> s
                    .method_10958(new class_2558.class_10607(file))
                    .method_10949(new class_2568.class_10613(class_2561.method_43470(file.getName())))
            ));
        }

        // The folder link is appended in every case, after the optional Open link.
        var folderMsg = msg.method_27661().method_10852(class_2561.method_43470(" §7[Folder]").method_27694(s -> s
                .method_10958(new class_2558.class_10607(file.getParentFile()))
        ));

        mc.field_1705.method_1743().method_1812(folderMsg);

        // skipPreview is reset whether or not a preview was shown, so it only affects this one
        // file.
        if (previewEnabled.getValue() && !skipPreview) {
            loadPreviewImage(file);
        }
        skipPreview = false;
    }

    private void loadPreviewImage(File file) {
        try (InputStream is = Files.newInputStream(file.toPath())) {
            class_1011 img = class_1011.method_4309(is);
            // The image size is kept so renderPreview can preserve the aspect ratio.
            previewImgWidth = img.method_4307();
            previewImgHeight = img.method_4323();

            // The previous texture is closed before it is replaced.
            if (previewImageTexture != null) {
                previewImageTexture.close();
            }
            previewImageTexture = new class_1043(() -> "useless screenshot preview", img);
            mc.method_1531().method_4616(previewTexture, previewImageTexture);

            // The animation clock starts only after a successful load, so a failed load shows no
            // preview.
            previewStartTime = System.currentTimeMillis();
        } catch (Exception ignored) {}
    }

    public void renderPreview(class_332 graphics) {
        if (!isActive() || previewImageTexture == null || previewStartTime == 0) return;

        // With the defaults (3 s preview, 0.3 s animation) the total is 3.6 s: the preview slides
        // in from 0 to 0.3 s, holds until 3.3 s and slides out until 3.6 s.
        float elapsed = (System.currentTimeMillis() - previewStartTime) / 1000f;
        float animDur = animationDuration.getFloatValue();
        float totalDur = previewDuration.getFloatValue() + animDur * 2;

        if (elapsed > totalDur) {
            previewStartTime = 0;
            return;
        }

        float progress;
        if (elapsed < animDur) {
            progress = elapsed / animDur;
        } else if (elapsed > totalDur - animDur) {
            // Mirrors the slide-in, so progress falls from 1 to 0 over the last animDur seconds.
            progress = (totalDur - elapsed) / animDur;
        } else {
            progress = 1;
        }

        // Ease out: fast at the start, slowing towards the end.
        progress = 1 - (1 - progress) * (1 - progress);

        // Width is at most 160 and at most a quarter of the screen, and height follows the image
        // ratio: a 1920x1080 image at width 160 gives height 90. Math.max keeps a zero width from
        // dividing by zero.
        int maxPreviewW = Math.min(160, graphics.method_51421() / 4);
        int maxPreviewH = Math.round((float) (maxPreviewW * previewImgHeight) / Math.max(1, previewImgWidth));
        int margin = 8;

        // On the right, x moves from the screen edge at progress 0 to width minus preview minus
        // margin at 1; on the left, it moves from fully off-screen at -maxPreviewW to the margin.
        int targetX = alignLeft.getValue() ? Math.round(-maxPreviewW + (maxPreviewW + margin) * progress) : Math.round(graphics.method_51421() - (maxPreviewW + margin) * progress);
        // Bottom alignment leaves an extra 30 above the bottom margin.
        int targetY = alignTop.getValue() ? margin : graphics.method_51443() - maxPreviewH - margin - 30;

        // The background extends 3 past the image on each side and 18 taller, which leaves room
        // for the status line drawn 4 below the image.
        DrawUtil.fillRoundedRect(graphics, targetX - 3, targetY - 3, maxPreviewW + 6, maxPreviewH + 18, 4, 0xE0101014);

        graphics.method_25302(
                class_10799.field_56883, previewTexture,
                targetX, targetY,
                0.0F, 0.0F,
                maxPreviewW, maxPreviewH,
                maxPreviewW, maxPreviewH,
                maxPreviewW, maxPreviewH
        );

        String statusText = afterScreenshot.isSelected("Copy Image") ? "Copied to clipboard" : "Screenshot saved";
        DrawUtil.drawString(graphics, statusText, targetX + 2, targetY + maxPreviewH + 4, 0xFF3B82F6);
    }

    private static synchronized void copyToClipboard(File file) {
        // Only one clipboard process is kept, so any that is still running is stopped first.
        if (clipboardProcess != null && clipboardProcess.isAlive()) {
            clipboardProcess.destroy();
        }
        clipboardProcess = null;

        // Backends are tried in order: wl-copy reads the image from standard input, while xclip is
        // given the file path as an argument.
        String[][] backends = {
            {"wl-copy", "--foreground", "--type", "image/png"},
            {"xclip", "-quiet", "-selection", "clipboard", "-t", "image/png", "-i", file.getAbsolutePath()}
        };

        for (String[] cmd : backends) {
            try {
                ProcessBuilder pb = new ProcessBuilder(cmd)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD);

                if (cmd[0].equals("wl-copy")) {
                    // Without a Wayland display wl-copy is skipped, and the loop falls through to
                    // xclip.
                    if (System.getenv("WAYLAND_DISPLAY") == null) continue;
                    pb.redirectInput(file);
                }

                // The process is left running and is not waited on. A successful start counts as
                // done, while a failed start moves on to the next backend; if every backend fails,
                // nothing happens.
                clipboardProcess = pb.start();
                return;
            } catch (Exception ignored) {}
        }
    }

    /**
     * Shared across instances, since copyToClipboard is static and synchronized.
     */
    private static Process clipboardProcess;
}
