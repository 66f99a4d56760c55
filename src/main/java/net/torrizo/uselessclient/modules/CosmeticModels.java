package net.torrizo.uselessclient.modules;

import java.util.List;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.jspecify.annotations.Nullable;

/**
 * Box-built head cosmetics: hats, face accessories and plushies. For most hats
 * {@code accentColor} overrides the item's default secondary color; pass 0 to
 * keep the default.
 *
 * <p>All boxes route through {@link #emitBox}: while {@link #batch} is set they
 * are appended to it, otherwise they are drawn directly.
 */
final class CosmeticModels {
    private CosmeticModels() {}

    /** While set, {@link #emitBox} appends boxes here instead of drawing them. */
    static @Nullable List<float[]> batch = null;

    private static void emitBox(class_4588 vc, class_4587.class_4665 pose,
            float minX, float minY, float minZ,
            float maxX, float maxY, float maxZ, int color, int fullBrightLight) {
        // Nothing in this class sets or clears batch. Whoever sets it must put it back to null
        // before boxes are drawn again.
        if (batch != null) {
            // Each batched entry holds eight floats: the min corner, the max corner, the ARGB
            // color widened to float, then a full-bright flag. Any light other than 15728880
            // becomes 0 here, so batched boxes keep no per-box light level.
            batch.add(new float[] {
                minX, minY, minZ, maxX, maxY, maxZ, color,
                // Last element flags boxes drawn with full-bright light (15728880).
                fullBrightLight == 15728880 ? 1.0f : 0.0f });
            return;
        }
        CosmeticLayer.drawBox(vc, pose, minX, minY, minZ, maxX, maxY, maxZ, color, fullBrightLight);
    }

    private static int colorOrDefault(int mainColor, int defaultColor) {
        // A value of 0 means "not set", so a caller can never choose fully transparent black as a
        // color.
        return mainColor == 0 ? defaultColor : mainColor;
    }

    /**
     * Emit a column of {@code segments} square boxes whose half width goes from
     * {@code startHalfWidth} on the first segment to {@code endHalfWidth} on the
     * last. {@code bendX} / {@code bendZ} shift each segment horizontally by
     * {@code bend * t * t} with {@code t = i/(segments-1)}, so spikes, horns and
     * cones curve without a pose rotation. Odd segments use {@code alternateColor}
     * when it is non-zero.
     */
    private static void emitSegmentedBox(class_4588 vc, class_4587.class_4665 pose,
            float originX, float originY, float originZ,
            float startHalfWidth, float endHalfWidth, float totalHeight, int segments,
            float bendX, float bendZ,
            int primaryColor, int alternateColor, int fullBrightLight) {
        float segHeight = totalHeight / segments;
        for (int i = 0; i < segments; i++) {
            // Callers pass 5 to 10 segments, so segments - 1 is at least 4 and t runs from 0 on
            // the first segment to exactly 1 on the last.
            float t = (float) i / (segments - 1);
            float halfWidth = class_3532.method_16439(t, startHalfWidth, endHalfWidth);
            float dx = bendX * t * t;
            float dz = bendZ * t * t;
            // Segment i spans Y from originY - segHeight*(i+1) to originY - segHeight*i, so
            // segments stack toward negative Y from the origin. Odd segments take alternateColor
            // unless it is 0. For the wizard hat, 0.60 / 8 gives 0.075 per segment; the last one
            // ends at -1.20, shifted 0.18 in Z.
            emitBox(vc, pose, originX + dx - halfWidth, originY - segHeight * (i + 1),
                    originZ + dz - halfWidth, originX + dx + halfWidth, originY - segHeight * i,
                    originZ + dz + halfWidth,
                    (alternateColor == 0 || (i % 2) != 1) ? primaryColor : alternateColor,
                    fullBrightLight);
        }
    }

    /** Scale an ARGB color's RGB by {@code factor}, preserving alpha. */
    private static int darken(int argb, float factor) {
        int a = argb & 0xFF000000;
        // The mask after each shift drops the sign-extended alpha bits, and Math.min caps a
        // channel when factor is above 1. For example, 0xFF804020 at 0.5 gives 0xFF402010.
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * factor));
        int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((argb & 0xFF) * factor));
        return a | (r << 16) | (g << 8) | b;
    }

    static void renderHat(class_4588 vc, class_4587.class_4665 pose, String item, int mainColor, int accentColor, int light, float ageTicks) {
        // An unknown item name matches no case and emits nothing.
        switch (item) {
            case "Cap":
                // Crown plus a brim jutting out along -Z.
                emitBox(vc, pose, -0.27f, -0.60f, -0.27f, 0.27f, -0.49f, 0.27f, mainColor, light);
                emitBox(vc, pose, -0.27f, -0.52f, -0.50f, 0.27f, -0.49f, -0.27f, darken(mainColor, 0.55f), light);
                break;
            case "Beanie":
                // Short body with a brow cuff and a contrasting puff.
                emitBox(vc, pose, -0.27f, -0.58f, -0.27f, 0.27f, -0.40f, 0.27f, mainColor, light);
                emitBox(vc, pose, -0.28f, -0.43f, -0.28f, 0.28f, -0.36f, 0.28f, darken(mainColor, 0.70f), light);
                // Top puff uses the accent (or a near-white default).
                emitBox(vc, pose, -0.07f, -0.67f, -0.07f, 0.07f, -0.58f, 0.07f, colorOrDefault(accentColor, 0xFFF2F2F2), light);
                break;
            case "Wizard Hat":
                // Brim plus a taper of shrinking slabs all the way to the point
                // at the top — reads as a cone without curved geometry.
                emitBox(vc, pose, -0.42f, -0.53f, -0.42f, 0.42f, -0.50f, 0.42f, mainColor, light);
                emitBox(vc, pose, -0.27f, -0.60f, -0.27f, 0.27f, -0.53f, 0.27f, colorOrDefault(accentColor, 0xFFF2C230), light);
                emitSegmentedBox(vc, pose, 0f, -0.60f, 0f, 0.26f, 0.03f, 0.60f, 8, 0f, 0.18f, mainColor, 0, light);
                // Two full-bright gold sparkles on the side.
                emitBox(vc, pose, 0.12f, -0.80f, -0.20f, 0.17f, -0.75f, -0.17f, 0xFFFFE680, 15728880);
                emitBox(vc, pose, -0.15f, -0.70f, -0.235f, -0.10f, -0.65f, -0.215f, 0xFFFFE680, 15728880);
                break;
            case "Viking Helmet":
                // Grey iron dome with a horizontal band, a nose guard, and
                // two curved horns sweeping outward.
                int iron = 0xFF8E949C;       // steel grey
                int accent = colorOrDefault(accentColor, 0xFFEDE3C8);
                emitBox(vc, pose, -0.28f, -0.60f, -0.28f, 0.28f, -0.44f, 0.28f, iron, light);
                emitBox(vc, pose, -0.29f, -0.47f, -0.29f, 0.29f, -0.41f, 0.29f, 0xFFB07A3C, light); // rim band
                emitBox(vc, pose, -0.03f, -0.44f, -0.30f, 0.03f, -0.22f, -0.27f, iron, light); // nose guard
                // Two stout curled horns sweeping out from each side.
                for (int side = -1; side <= 1; side += 2) {
                    // Over nine boxes t runs from 0 to 1. cx goes from 0.27 to 0.40 (times side),
                    // cy drops from -0.46 to -0.72, and the radius shrinks from 0.065 to 0.02.
                    // Each horn curls up and out while thinning.
                    for (int i = 0; i < 9; i++) {
                        float t = i / 8f;
                        float cx = side * (0.27f + 0.13f * (float) Math.sin(t * Math.PI * 0.5));
                        float cy = -0.46f - 0.26f * t * t;
                        float radius = 0.065f - 0.045f * t;
                        emitBox(vc, pose, cx - radius, cy - radius, -radius, cx + radius, cy + radius, radius, accent, light);
                    }
                }
                break;
            case "Headphones": {
                // Arched band over the head, dark ear cups and full-bright outer plates in the main color.
                int band = colorOrDefault(accentColor, 0xFF1C1C1F);
                // Nine boxes cover a half turn. i = 0 and i = 8 sit at x -0.29 and 0.29 with y
                // -0.25, and i = 4 tops the arc at y -0.57.
                for (int i = 0; i <= 8; i++) {
                    double angle = Math.PI * i / 8.0;
                    float cx = (float) -Math.cos(angle) * 0.29f;
                    float cy = -0.25f - (float) Math.sin(angle) * 0.32f;
                    emitBox(vc, pose, cx - 0.03f, cy - 0.03f, -0.04f, cx + 0.03f, cy + 0.03f, 0.04f, band, light);
                }
                for (int side = -1; side <= 1; side += 2) {
                    float inner = side * 0.25f;
                    float outer = side * 0.37f;
                    // inner and outer swap order on the negative side, so Math.min and Math.max
                    // keep each min below its max for both signs of side.
                    emitBox(vc, pose, Math.min(inner, outer), -0.36f, -0.12f, Math.max(inner, outer), -0.10f, 0.12f, 0xFF2A2A30, light);
                    float face = side * 0.375f;
                    emitBox(vc, pose, Math.min(outer, face), -0.32f, -0.08f, Math.max(outer, face), -0.14f, 0.08f, mainColor, 15728880);
                }
                break;
            }
            case "Horns": {
                // Twin tapering horns: a wide ridge sweeping back, narrowing to a
                // pointed tip, bent along both X and Z. Accent color if set,
                // otherwise the main color, swapped for dark red when it is 0xFF2F7DF6.
                int horn = accentColor != 0 ? accentColor : mainColor == 0xFF2F7DF6 ? 0xFFB3121B : mainColor;
                for (int side = -1; side <= 1; side += 2) {
                    float hx = side * 0.16f;
                    emitSegmentedBox(vc, pose, hx, -0.50f, -0.08f, 0.05f, 0.012f, 0.20f, 5,
                            side * 0.05f, 0.04f, horn, 0, light);
                }
                break;
            }
            case "Top Hat":
                // The brim and the tall top both use the accent or a near-black default. mainColor
                // only tints the ribbon.
                emitBox(vc, pose, -0.36f, -0.52f, -0.36f, 0.36f, -0.49f, 0.36f, colorOrDefault(accentColor, 0xFF151515), light); // brim
                emitBox(vc, pose, -0.24f, -0.92f, -0.24f, 0.24f, -0.52f, 0.24f, colorOrDefault(accentColor, 0xFF151515), light); // tall top
                emitBox(vc, pose, -0.245f, -0.60f, -0.245f, 0.245f, -0.54f, 0.245f, mainColor, light);  // ribbon
                break;
            case "Crown": {
                int gold = colorOrDefault(accentColor, 0xFFF2C230);
                emitBox(vc, pose, -0.27f, -0.60f, -0.27f, 0.27f, -0.50f, 0.27f, gold, light);
                // Four points along each of the two Z edges.
                for (int i = 0; i < 4; i++) {
                    // Points start at -0.27 in steps of 0.16. The fourth, at 0.21, ends at 0.27,
                    // flush with the crown edge.
                    float x = -0.27f + i * 0.16f;
                    emitBox(vc, pose, x, -0.70f, -0.28f, x + 0.06f, -0.60f, -0.24f, gold, light);
                    emitBox(vc, pose, x, -0.70f, 0.24f, x + 0.06f, -0.60f, 0.28f, gold, light);
                }
                // Red gem on the -Z side.
                emitBox(vc, pose, -0.03f, -0.62f, -0.29f, 0.03f, -0.56f, -0.27f, 0xFFE0303A, light);
                break;
            }
            case "Halo":
                float bob = class_3532.method_15374(ageTicks * 0.08f) * 0.03f;
                // Sixteen boxes every 22.5 degrees on a 0.30 radius ring. bob moves all of them by
                // the same amount, so the ring stays level.
                for (int i = 0; i < 16; i++) {
                    double angle = Math.PI * 2 * i / 16.0;
                    float cx = (float) Math.cos(angle) * 0.30f;
                    float cz = (float) Math.sin(angle) * 0.30f;
                    emitBox(vc, pose, cx - 0.04f, -0.78f + bob, cz - 0.04f, cx + 0.04f, -0.75f + bob, cz + 0.04f, colorOrDefault(accentColor, 0xFFFFE680), 15728880);
                }
                break;
            case "Cat Ears": {
                // Stacked taper: a wide base slab ramps down to a narrower tip,
                // giving the ears a real flared silhouette instead of a brick.
                for (int side = -1; side <= 1; side += 2) {
                    float cx = side * 0.15f;
                    emitSegmentedBox(vc, pose, cx, -0.50f, 0.02f, 0.10f, 0.02f, 0.22f, 6, 0f, 0f, mainColor, 0, light);
                    int pink = colorOrDefault(accentColor, 0xFFF4A6C0);
                    // The inner patch sits just in front of the widest ear segment, whose face is
                    // at z 0.02 - 0.10 = -0.08.
                    emitBox(vc, pose, cx - 0.05f, -0.64f, -0.085f, cx + 0.05f, -0.51f, -0.08f, pink, light);
                }
                break;
            }
            case "Cowboy Hat": {
                // Wide brim, upturned side curls, and a crown with a contrasting band.
                int c = colorOrDefault(accentColor, 0xFF7A4A24);
                emitBox(vc, pose, -0.46f, -0.53f, -0.42f, 0.46f, -0.50f, 0.42f, c, light);
                emitBox(vc, pose, -0.48f, -0.60f, -0.42f, -0.42f, -0.53f, 0.42f, c, light); // left curl
                emitBox(vc, pose, 0.42f, -0.60f, -0.42f, 0.48f, -0.53f, 0.42f, c, light); // right curl
                emitBox(vc, pose, -0.24f, -0.74f, -0.22f, 0.24f, -0.53f, 0.22f, c, light); // crown
                emitBox(vc, pose, -0.245f, -0.60f, -0.225f, 0.245f, -0.55f, 0.225f, mainColor, light); // band
                emitBox(vc, pose, -0.06f, -0.76f, -0.18f, 0.06f, -0.73f, 0.18f, darken(c, 0.70f), light);
                break;
            }
            case "Party Hat":
                // Tapering striped cone narrowing to an off-center point,
                // with a gold bead on top.
                emitSegmentedBox(vc, pose, 0.06f, -0.50f, 0f, 0.17f, 0.02f, 0.50f, 10, 0.05f, 0f, mainColor, colorOrDefault(accentColor, 0xFFF2F2F2), light);
                emitBox(vc, pose, 0.07f, -1.06f, -0.04f, 0.15f, -0.98f, 0.04f, 0xFFF2C230, light);
                break;
        }
    }

    static void renderFaceAccessory(class_4588 vc, class_4587.class_4665 pose, String item, int mainColor, int light) {
        // An unknown item name emits nothing.
        switch (item) {
            case "Mask":
                emitBox(vc, pose, -0.255f, -0.20f, -0.27f, 0.255f, -0.03f, -0.25f, mainColor, light);
                // Discreet side strings hinting at the elastic loop.
                emitBox(vc, pose, -0.262f, -0.17f, -0.26f, -0.252f, -0.13f, 0.20f, darken(mainColor, 0.60f), light);
                emitBox(vc, pose, 0.252f, -0.17f, -0.26f, 0.262f, -0.13f, 0.20f, darken(mainColor, 0.60f), light);
                break; 
            case "Mustache": {
                int brown = 0xFF3B2414;
                emitBox(vc, pose, -0.12f, -0.15f, -0.27f, 0.12f, -0.11f, -0.25f, brown, light);  // upper strip
                emitBox(vc, pose, -0.17f, -0.13f, -0.27f, -0.12f, -0.08f, -0.25f, brown, light); // left curl
                emitBox(vc, pose, 0.12f, -0.13f, -0.27f, 0.17f, -0.08f, -0.25f, brown, light);   // right curl
                break;
            }
            case "Sunglasses": {
                // Top bar, two lenses and two temples, all in the darkened main color.
                int lens = darken(mainColor, 0.30f);
                emitBox(vc, pose, -0.260f, -0.30f, -0.275f, 0.260f, -0.275f, -0.255f, lens, light);
                emitBox(vc, pose, -0.22f, -0.28f, -0.28f, -0.03f, -0.19f, -0.255f, lens, light);
                emitBox(vc, pose, 0.03f, -0.28f, -0.28f, 0.22f, -0.19f, -0.255f, lens, light);
                emitBox(vc, pose, -0.270f, -0.30f, -0.26f, -0.255f, -0.275f, 0.10f, lens, light);
                emitBox(vc, pose, 0.255f, -0.30f, -0.26f, 0.270f, -0.275f, 0.10f, lens, light);
                break;
            }
            case "Nerd Glasses": {
                // Thick rectangular frames around two light lens panes.
                int tintC = darken(mainColor, 0.25f);
                int rimC = 0xFFBFD8E8;
                for (int side = -1; side <= 1; side += 2) {
                    // The frames span -0.23 to -0.04 and 0.04 to 0.23, so the nose bridge at -0.04
                    // to 0.04 meets both exactly. The lens pane starts at z -0.262, behind the
                    // frame front at -0.270.
                    float x0 = side < 0 ? -0.230f : 0.04f;
                    float x1 = x0 + 0.19f;
                    // Top and bottom rails
                    emitBox(vc, pose, x0, -0.30f, -0.270f, x1, -0.28f, -0.255f, tintC, light);
                    emitBox(vc, pose, x0, -0.18f, -0.270f, x1, -0.16f, -0.255f, tintC, light);
                    // Side stiles
                    emitBox(vc, pose, x0, -0.30f, -0.270f, x0 + 0.02f, -0.16f, -0.255f, tintC, light);
                    emitBox(vc, pose, x1 - 0.02f, -0.30f, -0.270f, x1, -0.16f, -0.255f, tintC, light);
                    // Inner lens pane
                    emitBox(vc, pose, x0 + 0.02f, -0.28f, -0.262f, x1 - 0.02f, -0.18f, -0.256f, rimC, light);
                }
                // Nose bridge
                emitBox(vc, pose, -0.040f, -0.26f, -0.270f, 0.040f, -0.24f, -0.255f, tintC, light);
                // Thin temple stems
                emitBox(vc, pose, -0.270f, -0.29f, -0.26f, -0.255f, -0.27f, 0.10f, tintC, light);
                emitBox(vc, pose, 0.255f, -0.29f, -0.26f, 0.270f, -0.27f, 0.10f, tintC, light);
                break;
            }
            case "Shutter Shades": {
                // Five slats plus two frame sides and a center bar.
                int slatC = mainColor;
                // Slats are 0.012 tall every 0.025, leaving gaps of 0.013. The fifth slat spans
                // -0.20 to -0.188, inside the frame's -0.30 to -0.18.
                for (int i = 0; i < 5; i++) {
                    float y = -0.30f + i * 0.025f;
                    emitBox(vc, pose, -0.24f, y, -0.275f, 0.24f, y + 0.012f, -0.255f, slatC, light);
                }
                // Frame jambs
                emitBox(vc, pose, -0.24f, -0.30f, -0.275f, -0.22f, -0.18f, -0.255f, slatC, light);
                emitBox(vc, pose, 0.22f, -0.30f, -0.275f, 0.24f, -0.18f, -0.255f, slatC, light);
                emitBox(vc, pose, -0.01f, -0.30f, -0.275f, 0.01f, -0.18f, -0.255f, slatC, light);
                break;
            }
        }
    }

    /**
     * Tiny plushies following the head. Small sine-driven bobs and swishes
     * keep them from sitting perfectly still.
     */
    static void renderPlush(class_4588 vc, class_4587.class_4665 pose, String item, int light, float ageTicks) {
        // bob and swish are shared by every plush below. bob is added to only some box edges, so
        // heads stretch slightly while body boxes keep fixed Y edges.
        float bob = class_3532.method_15374(ageTicks * 0.10f) * 0.006f;
        float swish = class_3532.method_15374(ageTicks * 0.35f) * 0.03f;
        int black = 0xFF141414;
        int white = 0xFFF4F4F4;
        int pinkNose = 0xFFF29BB5;

        // An unknown item name emits nothing.
        switch (item) {
            case "Cat Plush":
            case "Fox Plush": {
                // Only "Fox Plush" reaches here with this prefix. Every color and part difference
                // between the two plushies keys off this flag.
                boolean fox = item.startsWith("Fox");
                int body = fox ? 0xFFE0782C : 0xFFF0A040;
                int belly = fox ? white : 0xFFF8D9A0;
                int foot = fox ? 0xFF3A2416 : body;
                emitBox(vc, pose, -0.07f, -0.11f, -0.055f, 0.07f, 0.0f, 0.065f, body, light);
                emitBox(vc, pose, -0.045f, -0.09f, -0.06f, 0.045f, -0.01f, -0.054f, belly, light);
                emitBox(vc, pose, -0.08f, -0.22f + bob, -0.08f, 0.08f, -0.10f, 0.05f, body, light);
                for (int s = -1; s <= 1; s += 2) {
                    emitBox(vc, pose, s * 0.065f - 0.022f, -0.26f + bob, -0.04f, s * 0.065f + 0.022f, -0.22f + bob, 0.0f, foot, light);
                    emitBox(vc, pose, s * 0.04f - 0.012f, -0.18f + bob, -0.085f, s * 0.04f + 0.012f, -0.155f + bob, -0.079f, black, light);
                }
                if (fox) {
                    emitBox(vc, pose, -0.035f, -0.15f + bob, -0.11f, 0.035f, -0.11f + bob, -0.08f, white, light);
                    emitBox(vc, pose, -0.012f, -0.15f + bob, -0.115f, 0.012f, -0.135f + bob, -0.108f, black, light);
                } else {
                    emitBox(vc, pose, -0.012f, -0.15f + bob, -0.086f, 0.012f, -0.135f + bob, -0.079f, pinkNose, light);
                }
                emitBox(vc, pose, -0.02f + swish, -0.10f, 0.06f, 0.02f + swish, -0.03f, 0.13f, body, light);
                // The tail tip moves 1.6 times as far as the base, so the tail bends rather than
                // sliding sideways as one piece.
                emitBox(vc, pose, -0.025f + swish * 1.6f, -0.18f, 0.10f, 0.025f + swish * 1.6f, -0.10f, 0.15f, fox ? white : body, light);
                break;
            }
            case "Bunny Plush": {
                emitBox(vc, pose, -0.065f, -0.10f, -0.05f, 0.065f, 0.0f, 0.07f, white, light);
                emitBox(vc, pose, -0.07f, -0.20f + bob, -0.075f, 0.07f, -0.09f, 0.04f, white, light);
                for (int s = -1; s <= 1; s += 2) {
                    // s flips the direction and also offsets the phase per side, so the ears sway
                    // independently rather than in lockstep.
                    float earSwish = s * class_3532.method_15374(ageTicks * 0.12f + s) * 0.008f;
                    emitBox(vc, pose, s * 0.035f - 0.018f + earSwish, -0.33f + bob, -0.03f, s * 0.035f + 0.018f + earSwish, -0.20f + bob, 0.0f, white, light);
                    emitBox(vc, pose, s * 0.035f - 0.010f + earSwish, -0.31f + bob, -0.034f, s * 0.035f + 0.010f + earSwish, -0.22f + bob, -0.029f, pinkNose, light);
                    emitBox(vc, pose, s * 0.035f - 0.011f, -0.165f + bob, -0.081f, s * 0.035f + 0.011f, -0.14f + bob, -0.074f, black, light);
                }
                emitBox(vc, pose, -0.010f, -0.13f + bob, -0.081f, 0.010f, -0.118f + bob, -0.074f, pinkNose, light);
                emitBox(vc, pose, -0.03f, -0.07f, 0.07f, 0.03f, -0.01f, 0.11f, white, light);
                break;
            }
            case "Bee Plush": {
                int yellow = 0xFFF6C83A;
                float hover = class_3532.method_15374(ageTicks * 0.25f) * 0.01f;
                for (int i = 0; i < 4; i++) {
                    // Four 0.04 slices cover z -0.07 to 0.09, alternating yellow and black,
                    // starting with yellow at the front.
                    float stripeZ = -0.07f + i * 0.040f;
                    emitBox(vc, pose, -0.07f, -0.15f + hover, stripeZ, 0.07f, -0.02f + hover, stripeZ + 0.040f, (i % 2 == 0) ? yellow : black, light);
                }
                for (int s = -1; s <= 1; s += 2) {
                    emitBox(vc, pose, s * 0.035f - 0.012f, -0.115f + hover, -0.076f, s * 0.035f + 0.012f, -0.09f + hover, -0.069f, black, light);
                    emitBox(vc, pose, s * 0.025f - 0.006f, -0.20f + hover, -0.06f, s * 0.025f + 0.006f, -0.15f + hover, -0.05f, black, light);
                    // Translucent wing — quick flap.
                    float flap = class_3532.method_15374(ageTicks * 1.4f) * 0.02f;
                    // Alpha 0xDD makes the wing partly see-through. flap only shifts its min Y, so
                    // the wing's other edge stays put.
                    emitBox(vc, pose, s * 0.030f - 0.035f, -0.18f + hover - flap, -0.01f, s * 0.030f + 0.035f, -0.15f + hover, 0.06f, 0xDDEFF8FF, light);
                }
                emitBox(vc, pose, -0.008f, -0.09f + hover, 0.09f, 0.008f, -0.075f + hover, 0.11f, black, light);
                break;
            }
            case "Frog Plush": {
                int green = 0xFF5FB346;
                int lighter = 0xFFC9E39A;
                emitBox(vc, pose, -0.08f, -0.13f + bob, -0.07f, 0.08f, 0.0f, 0.07f, green, light);
                emitBox(vc, pose, -0.06f, -0.07f, -0.075f, 0.06f, -0.01f, -0.069f, lighter, light);
                for (int s = -1; s <= 1; s += 2) {
                    float legX = s * 0.05f;
                    emitBox(vc, pose, legX - 0.030f, -0.18f + bob, -0.06f, legX + 0.030f, -0.12f + bob, 0.0f, green, light);
                    emitBox(vc, pose, legX - 0.018f, -0.17f + bob, -0.066f, legX + 0.018f, -0.135f + bob, -0.059f, white, light);
                    emitBox(vc, pose, legX - 0.008f, -0.16f + bob, -0.069f, legX + 0.008f, -0.143f + bob, -0.065f, black, light);
                }
                emitBox(vc, pose, -0.04f, -0.095f + bob, -0.075f, 0.04f, -0.085f + bob, -0.069f, 0xFF2E5E22, light);
                break;
            }
            case "Penguin Plush": {
                int penBlack = 0xFF1E2230;
                emitBox(vc, pose, -0.07f, -0.21f + bob, -0.06f, 0.07f, 0.0f, 0.06f, penBlack, light);
                emitBox(vc, pose, -0.05f, -0.15f + bob, -0.065f, 0.05f, -0.01f, -0.059f, white, light);
                for (int s = -1; s <= 1; s += 2) {
                    emitBox(vc, pose, s * 0.030f - 0.010f, -0.18f + bob, -0.066f, s * 0.030f + 0.010f, -0.16f + bob, -0.060f, white, light);
                    emitBox(vc, pose, s * 0.030f - 0.005f, -0.175f + bob, -0.069f, s * 0.030f + 0.005f, -0.165f + bob, -0.065f, black, light);
                    // Arms (small flippers).
                    float flap = class_3532.method_15374(ageTicks * 0.3f) * 0.01f * s;
                    // The extra 0.015 is added only on the outward side. The left flipper spans
                    // -0.085 to -0.07 and the right 0.07 to 0.085, both with min below max.
                    emitBox(vc, pose, s * 0.07f - (s < 0 ? 0.015f : 0.0f) + flap, -0.13f, -0.03f, s * 0.07f + (s > 0 ? 0.015f : 0.0f) + flap, -0.04f, 0.04f, penBlack, light);
                    // Orange feet.
                    emitBox(vc, pose, s * 0.03f - 0.02f, -0.01f, -0.085f, s * 0.03f + 0.02f, 0.0f, -0.03f, 0xFFF29A2E, light);
                }
                emitBox(vc, pose, -0.018f, -0.155f + bob, -0.09f, 0.018f, -0.14f + bob, -0.06f, 0xFFF29A2E, light);
                break;
            }
            case "Duck Plush": {
                int yellow = 0xFFF8D64A;
                int beak = 0xFFF09A24;
                emitBox(vc, pose, -0.07f, -0.10f, -0.06f, 0.07f, 0.0f, 0.09f, yellow, light);
                emitBox(vc, pose, -0.055f, -0.20f + bob, -0.07f, 0.055f, -0.09f, 0.03f, yellow, light);
                emitBox(vc, pose, -0.04f, -0.14f + bob, -0.11f, 0.04f, -0.115f + bob, -0.07f, beak, light);
                for (int s = -1; s <= 1; s += 2) {
                    emitBox(vc, pose, s * 0.030f - 0.010f, -0.175f + bob, -0.076f, s * 0.030f + 0.010f, -0.155f + bob, -0.069f, black, light);
                    // Wings flap on the side.
                    float wing = class_3532.method_15374(ageTicks * 0.4f) * 0.012f;
                    // The wings use the same outward-only extension. wing has no s factor, so both
                    // wings rise and fall together.
                    emitBox(vc, pose, s * 0.07f - (s < 0 ? 0.012f : 0.0f), -0.085f - wing, -0.02f, s * 0.07f + (s > 0 ? 0.012f : 0.0f), -0.02f - wing, 0.07f, 0xFFE8C238, light);
                }
                emitBox(vc, pose, -0.03f, -0.13f + swish * 0.3f, 0.09f, 0.03f, -0.09f, 0.12f, yellow, light);
                break;
            }
            case "Heart Balloon": {
                // String plus a heart made of stacked rows and two lobes.
                // Everything shifts with bobX so the whole balloon sways.
                float bobX = class_3532.method_15374(ageTicks * 0.07f) * 0.04f;
                float bobY = class_3532.method_15374(ageTicks * 0.11f) * 0.02f;
                // String as a vertical column of segments.
                for (int i = 0; i < 10; i++) {
                    // Segment i spans y from -0.06(i+1) to -0.06i. The X sway and Y bob scale with
                    // i/10 and (i+1)/10, so the segment at the origin barely moves and the far end
                    // moves most. The tenth segment reaches -0.60 + bobY.
                    float y = -0.06f * (i + 1);
                    emitBox(vc, pose, bobX * (i / 10.0f) - 0.003f, y + bobY * ((i + 1) / 10.0f), -0.003f,
                            bobX * (i / 10.0f) + 0.003f, -0.06f * i + bobY * (i / 10.0f), 0.003f, 0xFFDDDDDD, light);
                }
                float cx = bobX;
                float cy = -0.70f + bobY;
                int pink = 0xFFE8304A;
                // Rows of the heart silhouette.
                float[][] rows = {
                    {-0.020f, 0.020f}, // 0
                    {-0.050f, 0.050f}, // 1
                    {-0.080f, 0.080f}, // 2
                    {-0.100f, 0.100f}, // 3
                    {-0.110f, 0.110f}, // 4
                    {-0.110f, 0.110f}  // 5
                };
                // Row 0, the narrowest, sits at cy. Each later row is 0.025 further toward
                // negative Y and wider, ending at cy - 0.15. The lobes then cover cy - 0.15 to cy
                // - 0.19.
                for (int i = 0; i < rows.length; i++) {
                    emitBox(vc, pose, cx + rows[i][0], cy - 0.025f * (i + 1), -0.04f,
                            cx + rows[i][1], cy - 0.025f * i, 0.04f, pink, light);
                }
                // Two lobes past the widest rows.
                for (int s = -1; s <= 1; s += 2) {
                    emitBox(vc, pose, cx + s * 0.055f - 0.05f, cy - 0.19f, -0.04f, cx + s * 0.055f + 0.05f, cy - 0.15f, 0.04f, pink, light);
                }
                // Shiny spot.
                emitBox(vc, pose, cx + 0.04f, cy - 0.17f, -0.045f, cx + 0.07f, cy - 0.14f, -0.04f, 0xFFFFB0BE, 15728880);
                break;
            }
            case "Mini Ghost": {
                // Small translucent full-bright ghost: body, three wavy
                // tendrils, two dot eyes and a mouth.
                float hover = -0.3f + class_3532.method_15374(ageTicks * 0.09f) * 0.03f;
                // Alpha 0xCC makes the ghost translucent. Every ghost box, eyes and mouth
                // included, uses full-bright light.
                int ghostWhite = 0xCCF2F6FF;
                emitBox(vc, pose, -0.08f, hover - 0.16f, -0.07f, 0.08f, hover, 0.07f, ghostWhite, 15728880);
                // Three tail tendrils hanging below.
                for (int i = 0; i < 3; i++) {
                    // Tendrils start at x -0.08, -0.025 and 0.03, each 0.05 wide, so the last ends
                    // at 0.08, matching the body edge. They hang from hover toward positive Y,
                    // outside the body box.
                    float tx = -0.08f + i * 0.055f;
                    float wave = class_3532.method_15374(ageTicks * 0.3f + i * 2) * 0.012f;
                    emitBox(vc, pose, tx, hover, -0.07f, tx + 0.05f, hover + (wave + 0.03f), 0.07f, ghostWhite, 15728880);
                }
                for (int s = -1; s <= 1; s += 2) {
                    emitBox(vc, pose, s * 0.035f - 0.014f, hover - 0.12f, -0.076f, s * 0.035f + 0.014f, hover - 0.08f, -0.069f, black, 15728880); // eye
                }
                emitBox(vc, pose, -0.015f, hover - 0.06f, -0.076f, 0.015f, hover - 0.04f, -0.069f, black, 15728880);             // mouth
                break;
            }
            case "Axolotl Plush": {
                int pink = 0xFFF5A3C7;
                int gill = 0xFFD9408A;
                emitBox(vc, pose, -0.065f, -0.09f, -0.06f, 0.065f, 0.0f, 0.09f, pink, light);
                emitBox(vc, pose, -0.09f, -0.19f + bob, -0.08f, 0.09f, -0.08f, 0.04f, pink, light);
                for (int s = -1; s <= 1; s += 2) {
                    // Three gill tufts reaching outward.
                    for (int i = 0; i < 3; i++) {
                        float gillY = -0.19f + i * 0.040f + bob;
                        float flutter = class_3532.method_15374(ageTicks * 0.2f + i) * 0.006f;
                        // Gills likewise grow outward only: -0.13 to -0.09 on the left and 0.09 to
                        // 0.13 on the right. The rows are 0.04 apart, starting at y -0.19.
                        emitBox(vc, pose, s * 0.09f - (s < 0 ? 0.04f : 0.0f) + flutter, gillY, -0.03f,
                                s * 0.09f + (s > 0 ? 0.04f : 0.0f) + flutter, gillY + 0.02f, 0.0f,
                                gill, light);
                    }
                    // Cute dark eye
                    emitBox(vc, pose, s * 0.05f - 0.012f, -0.15f + bob, -0.086f, s * 0.05f + 0.012f, -0.125f + bob, -0.079f, black, light);
                }
                // Small open mouth
                emitBox(vc, pose, -0.02f, -0.11f + bob, -0.084f, 0.02f, -0.10f + bob, -0.079f, gill, light);
                // Tail
                emitBox(vc, pose, -0.015f + swish, -0.05f, 0.09f, 0.015f + swish, 0.0f, 0.16f, pink, light);
                break;
            }
        }
    }
}
