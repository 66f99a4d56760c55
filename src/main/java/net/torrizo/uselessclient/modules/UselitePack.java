/*
 * Builds a resource pack in the game's resourcepacks folder by recoloring the game's own netherite
 * textures along a cyan color ramp, and enables it once. install regenerates the pack whenever the
 * version file does not hold packVersion. On the first run without the marker file, install sets
 * applyPending only if the version file did not exist before. applyPack, called later with the
 * game options, then adds the pack id to the enabled list. generatePack writes pack.mcmeta and
 * each remapped texture. recolorImage maps each pixel's brightness through colorRamp using
 * rampColor and lerpChannel.
 */
package net.torrizo.uselessclient.modules;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_155;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3264;
import net.torrizo.uselessclient.UselessClient;

public final class UselitePack {
    /**
     * Changing this value makes the next install regenerate the pack, because the stored version
     * no longer matches.
     */
    private static final int packVersion = 1;
    private static final String packName = "Useless Uselite Look";

    /**
     * Each pair is a source path under assets/minecraft/textures and a destination under
     * assets/uselessclient/textures, both without the .png suffix.
     */
    private static final String[][] textureRemaps = {
        {"item/netherite_sword", "item/uselite_sword"},
        {"item/netherite_pickaxe", "item/uselite_pickaxe"},
        {"item/netherite_axe", "item/uselite_axe"},
        {"item/netherite_shovel", "item/uselite_shovel"},
        {"item/netherite_hoe", "item/uselite_hoe"},
        {"item/netherite_helmet", "item/uselite_helmet"},
        {"item/netherite_chestplate", "item/uselite_chestplate"},
        {"item/netherite_leggings", "item/uselite_leggings"},
        {"item/netherite_boots", "item/uselite_boots"},
        {"entity/equipment/humanoid/netherite", "entity/equipment/humanoid/uselite"},
        {"entity/equipment/humanoid_leggings/netherite", "entity/equipment/humanoid_leggings/uselite"},
    };

    // brightness stop -> RGB color
    private static final int[][] colorRamp = {
        {0, 0x05242B}, {60, 0x0B4F5E}, {110, 0x0E7490}, {165, 0x22B8D6}, {210, 0x67E8F9}, {255, 0xE0FCFF},
    };

    /**
     * Only install sets this, and applyPack clears it, so the pack is added at most once per run.
     */
    private static boolean applyPending;

    private UselitePack() {}

    public static void install() {
        try {
            Path packFolder = FabricLoader.getInstance().getGameDir().resolve("resourcepacks").resolve(packName);
            Path version = packFolder.resolve("useless-version.txt");
            Path enabledOnce = packFolder.resolve("useless-enabled-once.txt");
            boolean existed = Files.exists(version);
            // trim lets a trailing newline in the version file still match.
            boolean upToDate = existed && Files.readString(version).trim().equals(String.valueOf(packVersion));
            if (!upToDate) {
                // When no texture could be written the version file is not updated, so the next
                // install tries again.
                if (!generatePack(packFolder)) return;
                Files.writeString(version, String.valueOf(packVersion));
            }
            if (!Files.exists(enabledOnce)) {
                // If the version file already existed, nothing is auto-enabled. The marker is
                // still written, so this choice is made only once.
                applyPending = !existed;
                Files.writeString(enabledOnce, "1");
            }
        } catch (Exception e) {
            UselessClient.LOGGER.warn("Uselite look could not be created, using the built-in textures", e);
        }
    }

    public static void applyPack(class_315 gameOptions) {
        if (!applyPending) return;
        applyPending = false;
        String id = "file/" + packName;
        // The list is copied and reassigned rather than changed in place, and only then is
        // method_1640 called.
        if (!gameOptions.field_1887.contains(id)) {
            List<String> packs = new ArrayList<>(gameOptions.field_1887);
            packs.add(id);
            gameOptions.field_1887 = packs;
            gameOptions.method_1640();
            UselessClient.LOGGER.info("Uselite look enabled");
        }
    }

    private static boolean generatePack(Path packFolder) throws Exception {
        // All three format fields come from the running game's version data, so the pack declares
        // exactly this game's format.
        int packFormat = class_155.method_16673().method_70592(class_3264.field_14188).comp_4416();
        Files.createDirectories(packFolder);
        Files.writeString(packFolder.resolve("pack.mcmeta"),
            "{\"pack\":{\"description\":\"Uselite gear in the original look (made from your own Minecraft)\","
                + "\"pack_format\":" + packFormat + ",\"min_format\":" + packFormat + ",\"max_format\":" + packFormat + "}}");
        int copied = 0;
        for (String[] remap : textureRemaps) {
            try (InputStream input = class_310.class.getClassLoader()
                    .getResourceAsStream("assets/minecraft/textures/" + remap[0] + ".png")) {
                // Textures the class loader cannot find are skipped.
                if (input == null) continue;
                BufferedImage image = ImageIO.read(input);
                recolorImage(image);
                Path target = packFolder.resolve("assets/uselessclient/textures/" + remap[1] + ".png");
                Files.createDirectories(target.getParent());
                ImageIO.write(image, "png", target.toFile());
                copied++;
            }
        }
        // Success needs at least one written texture.
        return copied > 0;
    }

    private static void recolorImage(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                int alpha = argb >>> 24;
                // Fully transparent pixels keep their value.
                if (alpha == 0) continue;
                int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
                // warm, reddish pixels are left untouched
                if (r > b + 30 && r >= g && g > b) continue;
                // The weighted gray is then brightened; for example, 100 becomes 100*1.55+18 =
                // 173, and any result is capped at 255.
                int gray = (int) Math.round(0.30 * r + 0.55 * g + 0.15 * b);
                int boosted = Math.min(255, (int) (gray * 1.55 + 18));
                image.setRGB(x, y, (alpha << 24) | rampColor(boosted));
            }
        }
    }

    private static int rampColor(int gray) {
        for (int i = 1; i < colorRamp.length; i++) {
            // The first stop at or above gray is found, and the color is interpolated from the
            // previous stop. Example: 173 lies between 165 and 210, so t = 8/45 ≈ 0.18 and red
            // goes from 34 toward 103, giving about 46.
            if (gray <= colorRamp[i][0]) {
                int[] lo = colorRamp[i - 1];
                int[] hi = colorRamp[i];
                float t = (float) (gray - lo[0]) / (hi[0] - lo[0]);
                return (lerpChannel(lo[1] >> 16, hi[1] >> 16, t) << 16)
                    | (lerpChannel((lo[1] >> 8) & 0xFF, (hi[1] >> 8) & 0xFF, t) << 8)
                    | lerpChannel(lo[1] & 0xFF, hi[1] & 0xFF, t);
            }
        }
        // This line is reached only for gray above 255, which recolorImage never passes.
        return colorRamp[colorRamp.length - 1][1];
    }

    private static int lerpChannel(int from, int to, float t) {
        // Math.round on a float gives the nearest int, with halves rounding up.
        return Math.round(from + (to - from) * t);
    }
}
