/*
 * Builds white anti-aliased textures at device-pixel size (discs, quarter-circle corners and
 * rasterised text) and supplies pixel painters for a spinner and a logo. It draws them through a
 * 1/guiScale matrix so one texel lands on one device pixel. getOrCreateTexture and create paint
 * and register each image once per key and size. A failed build is stored as the NONE sentinel, so
 * it is never retried and callers get null. roundedRect builds panels from four corner tiles plus
 * filled bands, and drawText goes through getTextTexture, whose cache releases all its textures
 * once it passes 256 entries.
 */
package net.torrizo.uselessclient.modules;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Crisp shapes and text for HiDPI screens: white anti-aliased textures made at device-pixel size,
 * tinted per draw and drawn under a 1/guiScale transform. Every method returns null, false or a
 * negative value when it cannot help, and the callers then draw their plain fallback.
 */
public final class RenderUtil {
    /** A registered texture and its size in device pixels. */
    public record CachedTexture(class_2960 texture, int width, int height) {}

    /**
     * Sentinel kept in the caches for a failed build, because ConcurrentHashMap cannot hold null
     * values; every lookup turns it back into null.
     */
    private static final CachedTexture NONE = new CachedTexture(null, 0, 0);
    /**
     * Shape textures keyed as name@WxH; entries are never removed.
     */
    private static final Map<String, CachedTexture> cache = new ConcurrentHashMap<>();
    /**
     * Corner sets keyed by radius plus r (ring) or f (filled); an empty array marks a set that
     * could not be built.
     */
    private static final Map<String, CachedTexture[]> corners = new ConcurrentHashMap<>();
    /**
     * Text textures keyed by every parameter that changes their pixels; emptied all at once by
     * clearText.
     */
    private static final Map<String, CachedTexture> textCache = new ConcurrentHashMap<>();
    private static final String FONT = "assets/uselessclient/font/lato.ttf";
    /**
     * Loaded on first use by font(); fontMissing stops further attempts once loading has failed.
     */
    private static @Nullable Font font;
    private static boolean fontMissing;

    private RenderUtil() {
    }

    /**
     * Used throughout as device pixels per GUI unit; every GUI-to-device conversion in this class
     * multiplies by it.
     */
    public static double getGuiScale() {
        return class_310.method_1551().method_22683().method_4495();
    }

    /**
     * The class_1043 wrapper is given a supplier that returns the id string.
     */
    public static void registerTexture(class_2960 id, class_1011 image) {
        class_310.method_1551().method_1531().method_4616(id, new class_1043(() -> id.toString(), image));
    }

    /** Paints a w x h image once per key and size, registered as uselessclient:rt/... */
    public static @Nullable CachedTexture getOrCreateTexture(String key, int w, int h, Consumer<class_1011> painter) {
        // Sizes of zero or less return null before the cache is touched, so no zero-area image is
        // ever painted.
        if (w <= 0 || h <= 0) return null;
        // computeIfAbsent runs create at most once per key, so a failed paint stays cached as
        // NONE. Example: key circle at 24x24 gives cache key circle@24x24 and id rt/circle_24x24.
        CachedTexture tex = cache.computeIfAbsent(key + "@" + w + "x" + h, k -> create(key + "_" + w + "x" + h, w, h, painter));
        return tex == NONE ? null : tex;
    }

    private static CachedTexture create(String name, int w, int h, Consumer<class_1011> painter) {
        try {
            class_1011 image = new class_1011(w, h, false);
            painter.accept(image);
            // The name is lowercased and every character outside a-z, 0-9, _, . and - becomes _,
            // so text keys with spaces or punctuation still form a valid path.
            class_2960 id = class_2960.method_60655("uselessclient", "rt/" + name.toLowerCase().replaceAll("[^a-z0-9_.-]", "_"));
            registerTexture(id, image);
            return new CachedTexture(id, w, h);
        } catch (RuntimeException e) {
            UselessClient.LOGGER.debug("Texture {} unavailable", name, e);
            return NONE;
        }
    }

    /** Coverage of a pixel whose centre lies d inside an edge (d < 0 is outside). */
    private static float cover(double d) {
        // Linear ramp one pixel wide: d = 0 gives 0.5, d >= 0.5 gives full coverage and d <= -0.5
        // gives none. Example: d = 0.2 gives 0.7.
        return (float) Math.max(0, Math.min(1, d + 0.5));
    }

    private static int white(float alpha) {
        // The rounded alpha goes in the top byte over white RGB, so 1 gives 0xFFFFFFFF and 0 gives
        // 0x00FFFFFF; the colour comes from the tint at draw time.
        return Math.round(alpha * 255) << 24 | 0xFFFFFF;
    }

    /** White anti-aliased disc; the alpha carries the shape. */
    public static @Nullable CachedTexture getCircleTexture(int diameterPx) {
        return getOrCreateTexture("circle", diameterPx, diameterPx, img -> {
            // Distances are measured from pixel centres (+0.5). Example, a 4 px disc: r = 2, and
            // pixel (0,0) lies about 2.12 from the middle, so it gets cover(-0.12) = 0.38.
            double r = diameterPx / 2.0;
            for (int y = 0; y < diameterPx; y++)
                for (int x = 0; x < diameterPx; x++)
                    img.method_61941(x, y, white(cover(r - Math.hypot(x + 0.5 - r, y + 0.5 - r))));
        });
    }

    /** Quarter circles of radiusPx in the order TL, TR, BL, BR; hollow gives a 1 px ring. */
    public static CachedTexture @Nullable [] getCornerTextures(int radiusPx, boolean hollow) {
        // A radius of zero or less returns null and caches nothing.
        if (radiusPx <= 0) return null;
        // The whole set of four is cached under one key, so roundedRect does not look up the tiles
        // one by one each frame.
        CachedTexture[] set = corners.computeIfAbsent(radiusPx + (hollow ? "r" : "f"), k -> {
            CachedTexture[] out = new CachedTexture[4];
            for (int i = 0; i < 4; i++) {
                // The circle's centre sits at the corner of the tile that faces the rectangle.
                double cx = (i % 2 == 0) ? radiusPx : 0, cy = (i < 2) ? radiusPx : 0;
                // Each corner gets its own shape-cache entry, named from its index and the set
                // key, for example corner0 with key 8f.
                out[i] = getOrCreateTexture("corner" + i + k, radiusPx, radiusPx, img -> {
                    for (int y = 0; y < radiusPx; y++)
                        for (int x = 0; x < radiusPx; x++) {
                            double d = Math.hypot(x + 0.5 - cx, y + 0.5 - cy);
                            // Filled tiles use disc coverage. Hollow tiles peak at distance
                            // radiusPx - 0.5 and fall linearly to zero one pixel to either side.
                            // Example, r = 8: d = 7.5 gives 1 and d = 7.0 gives 0.5.
                            img.method_61941(x, y, white(hollow ? (float) Math.max(0, 1 - Math.abs(d - (radiusPx - 0.5))) : cover(radiusPx - d)));
                        }
                });
                // If any corner fails, the empty array is cached for this key, and this and later
                // calls return null.
                if (out[i] == null) return new CachedTexture[0];
            }
            return out;
        });
        return set.length == 0 ? null : set;
    }

    /**
     * Reads the bundled TrueType font from the class path once. A missing resource or any
     * exception sets fontMissing, so later calls return null at once.
     */
    private static @Nullable Font font() {
        if (font == null && !fontMissing) {
            try (InputStream in = RenderUtil.class.getClassLoader().getResourceAsStream(FONT)) {
                if (in == null) fontMissing = true;
                else font = Font.createFont(Font.TRUETYPE_FONT, in);
            } catch (Exception e) {
                fontMissing = true;
            }
        }
        return font;
    }

    /**
     * Text rasterised in the client's smooth font at sizePx device pixels, colors baked in:
     * characters from switchIndex on use color2. Null when the font is not available.
     */
    public static @Nullable CachedTexture getTextTexture(String text, boolean bold, float sizePx, int color, int color2, int switchIndex) {
        Font base = font();
        // Without a font, or with empty text or a size of zero or less, null is returned and the
        // caller draws its own text.
        if (base == null || text.isEmpty() || sizePx <= 0) return null;
        String key = text + '|' + bold + '|' + sizePx + '|' + color + '|' + color2 + '|' + switchIndex;
        CachedTexture cached = textCache.get(key);
        // A cache hit returns at once, and a cached failure (NONE) maps to null.
        if (cached != null) return cached == NONE ? null : cached;
        // Once more than 256 entries exist, every cached texture is released and the map is
        // emptied before this one is added.
        if (textCache.size() > 256) clearText();
        Font f = base.deriveFont(bold ? Font.BOLD : Font.PLAIN, sizePx);
        // The 1x1 image only provides a Graphics2D to measure with, and it is disposed as soon as
        // the metrics are taken.
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics metrics = probe.getFontMetrics(f);
        probe.dispose();
        // The width gets 2 spare pixels around the 1 px draw offset so anti-aliased edges are not
        // clipped. The height is ascent plus descent, with no leading.
        int w = metrics.stringWidth(text) + 2, h = metrics.getAscent() + metrics.getDescent();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setFont(f);
        // switchIndex is clamped to [0, length]. Example: Hello with switchIndex 2 draws He in
        // color and llo in color2, starting at the width of He.
        int split = Math.max(0, Math.min(switchIndex, text.length()));
        // The true flag makes the top byte of color its alpha.
        g.setColor(new java.awt.Color(color, true));
        g.drawString(text.substring(0, split), 1, metrics.getAscent());
        g.setColor(new java.awt.Color(color2, true));
        g.drawString(text.substring(split), 1 + metrics.stringWidth(text.substring(0, split)), metrics.getAscent());
        g.dispose();
        // The texture name uses the key's hash plus the current cache size, so two keys with equal
        // hashes still get different ids.
        CachedTexture tex = create("text_" + Integer.toHexString(key.hashCode()) + "_" + textCache.size(), w, h, img -> {
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) img.method_61941(x, y, image.getRGB(x, y));
        });
        // Failures are cached as well, as NONE, so the same text is not rasterised again.
        textCache.put(key, tex);
        return tex == NONE ? null : tex;
    }

    private static void clearText() {
        // Each real texture id is passed to method_4615 before the entries are dropped; NONE
        // entries have no texture to release.
        textCache.values().stream().filter(t -> t != NONE).forEach(t -> class_310.method_1551().method_1531().method_4615(t.texture()));
        textCache.clear();
    }

    /** Draws the texture at (x, y) in GUI units, one texel per device pixel, tinted. */
    public static void drawTexture(class_332 graphics, CachedTexture tex, float x, float y, int tint) {
        // The translate uses GUI units, and the scale by 1/guiScale follows it, so each texel
        // covers one device pixel. Example: at guiScale 2, a 40 px texture covers 20 GUI units.
        float inv = (float) (1.0 / getGuiScale());
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(x, y);
        graphics.method_51448().scale(inv, inv);
        graphics.method_25291(class_10799.field_56883, tex.texture(), 0, 0, 0.0F, 0.0F, tex.width(), tex.height(), tex.width(), tex.height(), tint);
        graphics.method_51448().popMatrix();
    }

    /** Draws the texture centred on (cx, cy), rotated by angleRad and scaled. */
    public static void drawRotatedTexture(class_332 graphics, CachedTexture tex, int cx, int cy, float angleRad, float scale, int tint) {
        // Dividing by guiScale means scale 1 keeps one texel per device pixel. Because the order
        // is translate, rotate, scale, the rotation turns about (cx, cy).
        float s = (float) (scale / getGuiScale());
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(cx, cy);
        graphics.method_51448().rotate(angleRad);
        graphics.method_51448().scale(s, s);
        // Starting at minus half the size centres the texture on the origin; with an odd size,
        // integer division moves it half a texel.
        graphics.method_25291(class_10799.field_56883, tex.texture(), -tex.width() / 2, -tex.height() / 2, 0.0F, 0.0F, tex.width(), tex.height(), tex.width(), tex.height(), tint);
        graphics.method_51448().popMatrix();
    }

    /** Text at sizeGui GUI units; returns its width in GUI units, or -1 when nothing was drawn. */
    public static float drawText(class_332 graphics, String text, float x, float y, float sizeGui, int color, boolean bold, boolean centered) {
        double scale = getGuiScale();
        // The size is converted to device pixels. color is passed for both halves with switchIndex
        // 999, so the whole string takes color and the draw below uses a white tint.
        CachedTexture tex = getTextTexture(text, bold, (float) (sizeGui * scale), color, color, 999);
        if (tex == null) return -1.0F;
        // Converts back to GUI units; for example, a 60 px texture at scale 3 is 20 units wide.
        float width = (float) (tex.width() / scale);
        drawTexture(graphics, tex, centered ? x - width / 2.0F : x, y, 0xFFFFFFFF);
        return width;
    }

    /** Rounded panel with a 1 device-pixel border at sub-pixel position; false = use the fallback. */
    public static boolean drawRoundRect(class_332 graphics, float x, float y, float w, float h, float radius, int fill, int border) {
        // The fill is drawn before the border so the ring sits on top. && skips the border if the
        // fill returns false, and a false from the border comes after the fill has already been
        // drawn.
        return roundedRect(graphics, x, y, w, h, radius, fill, fill, false) && roundedRect(graphics, x, y, w, h, radius, border, border, true);
    }

    /** Pill (radius h/2) with a horizontal gradient; false = use the fallback. */
    public static boolean drawGradientRect(class_332 graphics, float x, float y, float w, float h, int left, int right) {
        // roundedRect clamps the radius of h/2 to half the smaller device-pixel side, so both ends
        // are semicircles.
        return roundedRect(graphics, x, y, w, h, h / 2.0F, left, right, false);
    }

    private static boolean roundedRect(class_332 graphics, float x, float y, float w, float h, float radius, int left, int right, boolean hollow) {
        double s = getGuiScale();
        int tw = (int) Math.round(w * s), th = (int) Math.round(h * s);
        // The radius is clamped to half the smaller side. Example: w 20, h 6 and radius 3 at scale
        // 2 give tw 40, th 12 and r = min(6, 6) = 6.
        int r = (int) Math.min(Math.round(radius * s), Math.min(tw, th) / 2);
        // Radii below 2 device pixels return false, and the caller draws its fallback instead.
        CachedTexture[] c = r < 2 ? null : getCornerTextures(r, hollow);
        if (c == null) return false;
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(x, y);
        graphics.method_51448().scale((float) (1.0 / s), (float) (1.0 / s));
        // Hollow draws four 1 px edge lines between the corner tiles: top and bottom in the
        // midpoint colour, left and right in their own colours.
        if (hollow) {
            int mid = DrawUtil.lerpColor(left, right, 0.5F);
            graphics.method_25294(r, 0, tw - r, 1, mid);
            graphics.method_25294(r, th - 1, tw - r, th, mid);
            graphics.method_25294(0, r, 1, th - r, left);
            graphics.method_25294(tw - 1, r, tw, th - r, right);
        } else {
            // Filled draws the left and right strips between the corner tiles in the end colours.
            graphics.method_25294(0, r, r, th - r, left);
            graphics.method_25294(tw - r, r, tw, th - r, right);
            // The middle band in device-pixel columns of lerped color, at most about 64 of them.
            int band = tw - 2 * r, step = Math.max(1, band / 64);
            // Each column's colour is sampled at its centre as a fraction of tw. Example: tw 200
            // and r 10 give band 180, step 2 and 90 columns, and the first is lerped at 11/200.
            for (int i = 0; i < band; i += step)
                graphics.method_25294(r + i, 0, r + Math.min(band, i + step), th, left == right ? left : DrawUtil.lerpColor(left, right, (r + i + step / 2.0F) / tw));
        }
        // Tile order must match getCornerTextures (TL, TR, BL, BR), and each tile takes the colour
        // of its side.
        graphics.method_25291(class_10799.field_56883, c[0].texture(), 0, 0, 0, 0, r, r, r, r, left);
        graphics.method_25291(class_10799.field_56883, c[1].texture(), tw - r, 0, 0, 0, r, r, r, r, right);
        graphics.method_25291(class_10799.field_56883, c[2].texture(), 0, th - r, 0, 0, r, r, r, r, left);
        graphics.method_25291(class_10799.field_56883, c[3].texture(), tw - r, th - r, 0, 0, r, r, r, r, right);
        graphics.method_51448().popMatrix();
        return true;
    }

    /**
     * Paints the spinner arc: the head at angle 0 in cyan, the tail fading to blue behind it (the
     * caller rotates the texture), centred on radius (size - arcWidth) / 2.
     */
    public static void drawSpinner(class_1011 img, int sizePx, float arcWidthPx) {
        // sweep is the arc length in radians. radius is chosen so that the full arc width still
        // fits inside sizePx.
        double c = sizePx / 2.0, radius = (sizePx - arcWidthPx) / 2.0, sweep = 2.0;
        for (int y = 0; y < sizePx; y++)
            for (int x = 0; x < sizePx; x++) {
                double dx = x + 0.5 - c, dy = y + 0.5 - c;
                // Coverage is full within arcWidth/2 of the centre line and ramps off at both
                // edges.
                float ring = cover(arcWidthPx / 2.0 - Math.abs(Math.hypot(dx, dy) - radius));
                // How far behind the head (angle 0) this pixel lies, as a fraction of the sweep.
                float t = (float) (((-Math.atan2(dy, dx)) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI) / sweep);
                // Pixels off the ring, or more than one sweep behind the head, become fully
                // transparent.
                if (ring <= 0 || t > 1) {
                    img.method_61941(x, y, 0);
                    continue;
                }
                int color = DrawUtil.lerpColor(0xFF22D3EE, 0xFF3B82F6, t);
                // Alpha falls as (1-t)(1-0.3t), from 1 at the head to 0 at t = 1. Example: t = 0.5
                // gives 0.5 x 0.85 = 0.425 times the ring coverage.
                img.method_61941(x, y, DrawUtil.withAlpha(color, ring * (1 - t) * (1 - t * 0.3F)));
            }
    }

    /** Paints the logo: a blue-to-cyan squircle with a top shine, the logo bitmap at 55% and its dark notch. */
    public static void drawLogo(class_1011 img, int sizePx) {
        // The corner radius is a quarter of the size, at least 3. The 11-cell grid spans 55% of
        // the size and is centred. Example, size 44: cell 2.2 and origin 22 - 12.1 = 9.9.
        double r = Math.max(3, sizePx / 4.0), cell = sizePx * 0.55 / 11.0, origin = sizePx / 2.0 - 5.5 * cell;
        String[] logo = IconRenderer.LOGO_ICON;
        for (int y = 0; y < sizePx; y++)
            for (int x = 0; x < sizePx; x++) {
                // Distance inside the rounded square's edge (negative outside).
                double qx = Math.max(Math.abs(x + 0.5 - sizePx / 2.0) - (sizePx / 2.0 - r), 0);
                double qy = Math.max(Math.abs(y + 0.5 - sizePx / 2.0) - (sizePx / 2.0 - r), 0);
                // Coverage inside the rounded square, ramped over one pixel by cover.
                float inside = cover(r - Math.hypot(qx, qy));
                int color = DrawUtil.lerpColor(0xFF3B82F6, 0xFF22D3EE, (x + 0.5F) / sizePx);
                // One row near the top (size/24, at least 1), across the middle half, is lerped
                // 25% toward white as the shine.
                if (y == Math.max(1, sizePx / 24) && x >= sizePx / 4 && x < sizePx - sizePx / 4) color = DrawUtil.lerpColor(color, 0xFFFFFFFF, 0.25F);
                int gx = (int) Math.floor((x + 0.5 - origin) / cell), gy = (int) Math.floor((y + 0.5 - origin) / cell);
                // Cells gx 9-10, gy 0-2 take the notch colour ahead of the bitmap. Other cells
                // holding # in LOGO_ICON take the light colour, and the bounds checks skip cells
                // outside the bitmap.
                if (gx >= 9 && gx < 11 && gy >= 0 && gy < 3) color = 0xFF1B3A73;
                else if (gy >= 0 && gy < logo.length && gx >= 0 && gx < logo[gy].length() && logo[gy].charAt(gx) == '#') color = 0xFFF5F7FB;
                // Alpha comes from the coverage, so everything outside the squircle is
                // transparent.
                img.method_61941(x, y, DrawUtil.withAlpha(color, inside));
            }
    }
}
