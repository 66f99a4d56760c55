/*
 * Provides static drawing helpers that build rounded rectangles, outlines, gradients, circles and
 * a pill toggle out of axis-aligned rectangle calls on class_332, plus color math, hit testing and
 * text and item wrappers. The rounded shapes first try drawCornerTexturedRect, which scales the
 * matrix by 1/gui-scale so it can work in physical pixels and stamp cached corner textures from
 * RenderUtil. When that returns false, they fall back to one-pixel spans computed by cornerInset
 * or inline circle math. Each matrix push in this class is popped in the same method, so callers
 * see no lasting transform change.
 */
package net.torrizo.uselessclient.modules;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_10799;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shared custom-drawn primitives: rounded rectangles, gradients, rings and circles.
 *
 * <p>Rounded shapes are drawn from textures supplied by {@link RenderUtil} when possible and
 * fall back to flat rectangle spans otherwise.</p>
 */
public final class DrawUtil {
    /**
     * Private so the class is used only through its static methods.
     */
    private DrawUtil() {
    }

    /**
     * Converts width and height into the opposite-corner form that method_25294 is given
     * everywhere in this class.
     */
    public static void fillRect(final class_332 graphics, final int x, final int y, final int w, final int h, final int color) {
        graphics.method_25294(x, y, x + w, y + h, color);
    }

    /**
     * Fills a rounded rectangle with a single color. The radius is clamped to half the shorter side.
     */
    public static void fillRoundedRect(final class_332 graphics, final int x, final int y, final int w, final int h, final int radius, final int color) {
        // Clamping keeps the arcs on one side from overlapping: w=40, h=12, radius=8 gives r=6.
        final int r = Math.min(radius, Math.min(w, h) / 2);
        // The span fallback below runs only when the textured path reports false, which happens
        // when the scaled radius is under 2 px or no corner textures are available.
        if (r > 0 && drawCornerTexturedRect(graphics, x, y, w, h, r, color, color, false)) {
            return;
        }
        if (r <= 0) {
            fillRect(graphics, x, y, w, h, color);
            return;
        }
        // A middle band covers the full width between the top and bottom arcs. The loop then adds
        // one-pixel rows, narrowed at each end by the corner inset and mirrored top and bottom.
        graphics.method_25294(x, y + r, x + w, y + h - r, color);
        for (int row = 0; row < r; row++) {
            final int inset = cornerInset(r, row);
            graphics.method_25294(x + inset, y + row, x + w - inset, y + row + 1, color);
            graphics.method_25294(x + inset, y + h - row - 1, x + w - inset, y + h - row, color);
        }
    }

    /**
     * The side strips skip the first and last rows, so each corner pixel is covered only once.
     */
    public static void drawBorder(final class_332 graphics, final int x, final int y, final int w, final int h, final int color) {
        graphics.method_25294(x, y, x + w, y + 1, color);
        graphics.method_25294(x, y + h - 1, x + w, y + h, color);
        graphics.method_25294(x, y + 1, x + 1, y + h - 1, color);
        graphics.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Same as {@link #fillRoundedRect}. */
    public static void drawRoundedRect(final class_332 graphics, final int x, final int y, final int w, final int h, final int radius, final int color) {
        fillRoundedRect(graphics, x, y, w, h, radius, color);
    }

    /** Filled circle, drawn from a texture when the scaled size allows it (used for slider and toggle knobs). */
    public static void fillCircle(final class_332 graphics, final int cx, final int cy, final int r, final int color) {
        final double scale = RenderUtil.getGuiScale();
        // Diameter in physical pixels, e.g. r=5 at scale 2 gives 20. Below 4 the texture path is
        // skipped.
        final int texSize = (int) Math.round(r * 2 * scale);
        if (texSize >= 4) {
            final RenderUtil.CachedTexture tex = RenderUtil.getCircleTexture(texSize);
            if (tex != null) {
                graphics.method_51448().pushMatrix();
                // Translates to the top-left of the bounding box in GUI units, then scales down by
                // the GUI scale so the texSize-pixel quad spans exactly 2r GUI units.
                graphics.method_51448().translate(cx - r, cy - r);
                graphics.method_51448().scale((float) (1.0 / scale), (float) (1.0 / scale));
                graphics.method_25291(class_10799.field_56883, tex.texture(), 0, 0, 0.0f, 0.0f, texSize, texSize, texSize, texSize, color);
                graphics.method_51448().popMatrix();
                return;
            }
        }
        // Scanline fallback: the half-width of each row is sqrt(r²−dy²), rounded. For r=4 and dy=2
        // that gives dx=3, so the span is cx−3 to cx+3. Rows run from −r to r inclusive.
        for (int dy = -r; dy <= r; dy++) {
            final int dx = (int) Math.round(Math.sqrt(r * r - dy * dy));
            graphics.method_25294(cx - dx, cy + dy, cx + dx, cy + dy + 1, color);
        }
    }

    /** Pill toggle shared by boolean settings and chroma. */
    public static void drawToggle(final class_332 graphics, final int x, final int y, final int w, final int h, final float fill) {
        // A radius of h/2 gives the track fully round ends. The fill value, from 0 to 1, fades in
        // the gradient overlay through its alpha and slides the knob.
        fillRoundedRect(graphics, x, y, w, h, h / 2, 0xFF262C3A);
        if (fill > 0.01F) {
            fillGradientRect(graphics, x, y, w, h, h / 2, withAlpha(0xFF3B82F6, fill), withAlpha(0xFF22D3EE, fill));
        }
        final int knobR = h / 2 - 2;
        // The knob centre moves from x+h/2 at fill 0 to x+w−h/2 at fill 1. For w=26 and h=12 that
        // is x+6 to x+20, with a knob radius of 4.
        fillCircle(graphics, x + h / 2 + Math.round(fill * (w - h)), y + h / 2, knobR, lerpColor(0xFF8A94A8, 0xFFFFFFFF, fill));
    }

    /**
     * Horizontal inset of a corner arc at a row counted from the top edge, sampled at the row's
     * vertical centre. For r=4, row 0 gives 4 − round(sqrt(16−12.25)) = 4 − 2 = 2, and row 3 gives
     * 4 − round(sqrt(15.75)) = 0.
     */
    private static int cornerInset(final int r, final int row) {
        return r - (int) Math.round(Math.sqrt(r * r - (r - row - 0.5) * (r - row - 0.5)));
    }

    /**
     * Outline of a rounded rectangle with a 1 px ring.
     */
    public static void drawRoundedOutline(final class_332 graphics, final int x, final int y, final int w, final int h, final int radius, final int color) {
        final int r = Math.min(radius, Math.min(w, h) / 2);
        // Same textured path as the fill, but with the hollow corner textures and the 1 px edge
        // strips.
        if (r > 0 && drawCornerTexturedRect(graphics, x, y, w, h, r, color, color, true)) {
            return;
        }
        if (r <= 0) {
            drawBorder(graphics, x, y, w, h, color);
            return;
        }
        // The top and bottom edges start at the row-0 inset, so they meet the arcs.
        final int topInsetOuter = cornerInset(r, 0);
        graphics.method_25294(x + topInsetOuter, y, x + w - topInsetOuter, y + 1, color);
        graphics.method_25294(x + topInsetOuter, y + h - 1, x + w - topInsetOuter, y + h, color);
        for (int row = 1; row < r; row++) {
            final int inset = cornerInset(r, row);
            // Each arc row is as wide as the inset change from the row above, so the flat parts
            // near the top stay connected. With r=8, row 0 has inset 5 and row 1 has inset 3,
            // giving a thickness of 2.
            final int thickness = Math.max(1, cornerInset(r, row - 1) - inset);
            graphics.method_25294(x + inset, y + row, x + inset + thickness, y + row + 1, color);
            graphics.method_25294(x + w - inset - thickness, y + row, x + w - inset, y + row + 1, color);
            graphics.method_25294(x + inset, y + h - row - 1, x + inset + thickness, y + h - row, color);
            graphics.method_25294(x + w - inset - thickness, y + h - row - 1, x + w - inset, y + h - row, color);
        }
        // The side edges cover only the straight part between the arcs.
        graphics.method_25294(x, y + r, x + 1, y + h - r, color);
        graphics.method_25294(x + w - 1, y + r, x + w, y + h - r, color);
    }

    /** Fills a rounded rectangle with a horizontal gradient between the two colors. */
    public static void fillGradientRect(final class_332 graphics, final int x, final int y, final int w, final int h, final int radius, final int colorLeft, final int colorRight) {
        final int r = Math.min(radius, Math.min(w, h) / 2);
        if (r > 0 && drawCornerTexturedRect(graphics, x, y, w, h, r, colorLeft, colorRight, false)) {
            return;
        }
        // Approximate the horizontal gradient with vertical column bands of lerped color.
        final int steps = Math.max(1, w / 48);
        // Step width grows with w: w=100 gives steps=2, and any w under 96 gives 1 px columns.
        for (int i = 0; i < w; i += steps) {
            // Inside the straight middle, a column is a full step wide, cut short at w−r. In the
            // corner zones, columns are 1 px so each can take its own arc inset.
            final int cw = (i >= r && i < w - r) ? Math.min(steps, w - r - i) : 1;
            int inset = 0;
            // edge is the distance to the nearer side. Example for r=6 at edge 0: dy=5.5,
            // sqrt(36−30.25)≈2.40 rounds to 2, so the inset is 4.
            final int edge = Math.min(i, w - i - 1);
            if (edge < r) {
                final double dy = (r - edge) - 0.5;
                inset = r - (int) Math.round(Math.sqrt(Math.max(0.0, r * r - dy * dy)));
            }
            // The color is sampled at the column's midpoint as a fraction of w.
            graphics.method_25294(x + i, y + inset, x + i + cw, y + h - inset, lerpColor(colorLeft, colorRight, (i + cw / 2.0f) / w));
        }
    }

    /**
     * Draws a rounded rect from four corner textures plus the center bands, either as a horizontal
     * gradient fill or, when {@code hollow}, as a 1 px ring. Returns {@code false} when the scaled
     * radius is too small or no corner textures are available.
     */
    private static boolean drawCornerTexturedRect(final class_332 graphics, final int x, final int y, final int w, final int h, final int radius, final int colorLeft, final int colorRight, final boolean hollow) {
        final double s = RenderUtil.getGuiScale();
        // Corner size in physical pixels. Below 2 the method returns false so the caller can fall
        // back.
        final int tex = (int) Math.round(radius * s);
        if (tex < 2) {
            return false;
        }
        // The array is used in the order top-left, top-right, bottom-left, bottom-right by the
        // four quads at the end.
        final RenderUtil.CachedTexture[] corners = RenderUtil.getCornerTextures(tex, hollow);
        if (corners == null) {
            return false;
        }
        // Width and height in physical pixels, the units used for all drawing after the 1/s scale
        // below.
        final int tw = (int) Math.round(w * s);
        final int th = (int) Math.round(h * s);
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(x, y);
        graphics.method_51448().scale((float) (1.0 / s), (float) (1.0 / s));
        final RenderPipeline pipeline = class_10799.field_56883;
        if (hollow) { // top/bottom edges in the mid color, left/right edges in the two end colors
            graphics.method_25294(tex, 0, tw - tex, 1, colorLeft == colorRight ? colorLeft : lerpColor(colorLeft, colorRight, 0.5f));
            graphics.method_25294(tex, th - 1, tw - tex, th, colorLeft == colorRight ? colorLeft : lerpColor(colorLeft, colorRight, 0.5f));
            graphics.method_25294(0, tex, 1, th - tex, colorLeft);
            graphics.method_25294(tw - 1, tex, tw, th - tex, colorRight);
        } else {
            // The left and right strips between the corner quads take the two end colors.
            graphics.method_25294(0, tex, tex, th - tex, colorLeft);
            graphics.method_25294(tw - tex, tex, tw, th - tex, colorRight);
            // With equal colors, one rectangle covers the whole centre column from top to bottom.
            if (colorLeft == colorRight) {
                graphics.method_25294(tex, 0, tw - tex, th, colorLeft);
            } else {
                // Horizontal gradient across the center band, in band-local coords (offset by tex).
                final int bandW = tw - 2 * tex;
                // Steps grow with the band width, e.g. bandW=300 gives steps of 4 px.
                final int steps = Math.max(1, bandW / 64);
                for (int i = 0; i < bandW; i += steps) {
                    // t is measured across the full width tw, not just the band, so the band
                    // continues the ramp between the solid end strips.
                    graphics.method_25294(tex + i, 0, tex + Math.min(bandW, i + steps), th,
                            lerpColor(colorLeft, colorRight, (tex + i + steps / 2.0f) / tw));
                }
            }
        }
        // Corner quads: tl/bl take colorLeft, tr/br take colorRight.
        graphics.method_25291(pipeline, corners[0].texture(), 0, 0, 0.0f, 0.0f, tex, tex, tex, tex, colorLeft);
        graphics.method_25291(pipeline, corners[1].texture(), tw - tex, 0, 0.0f, 0.0f, tex, tex, tex, tex, colorRight);
        graphics.method_25291(pipeline, corners[2].texture(), 0, th - tex, 0.0f, 0.0f, tex, tex, tex, tex, colorLeft);
        graphics.method_25291(pipeline, corners[3].texture(), tw - tex, th - tex, 0.0f, 0.0f, tex, tex, tex, tex, colorRight);
        // Restores the matrix pushed above before reporting success.
        graphics.method_51448().popMatrix();
        return true;
    }

    /**
     * Rounded panel: fill, a 1 px ring and a faint top-edge highlight.
     */
    public static void drawRoundedPanel(final class_332 graphics, final int x, final int y, final int w, final int h, final int radius, final int fill, final int border) {
        fillRoundedRect(graphics, x, y, w, h, radius, fill);
        drawRoundedOutline(graphics, x, y, w, h, radius, border);
        // A highlight on the second row, just inside the ring, spanning between the corner arcs.
        graphics.method_25294(x + radius, y + 1, x + w - radius, y + 2, 0x0DFFFFFF);
    }

    public static boolean isInside(final double mouseX, final double mouseY, final int x, final int y, final int w, final int h) {
        // Half-open test: the left and top edges count as inside, but x+w and y+h do not.
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    public static boolean isHovered(final double mouseX, final double mouseY, final int x, final int y, final int w, final int h) { return isInside(mouseX, mouseY, x, y, w, h); }
    public static void drawText(final class_332 graphics, final String text, final int x, final int y, final int color) { drawString(graphics, text, x, y, color); }
    public static void drawCenteredText(final class_332 graphics, final String text, final int centerX, final int y, final int color) { drawCenteredString(graphics, text, centerX, y, color); }

    /**
     * Scales the color's existing alpha rather than replacing it, with alpha clamped to 0..1. For
     * example, opaque 0xFF with 0.5 gives (int)127.5 = 127.
     */
    public static int withAlpha(final int color, final float alpha) {
        final int a = (int) (((color >>> 24) & 0xFF) * Math.max(0.0f, Math.min(1.0f, alpha)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Interpolates each 8-bit channel on its own, with t clamped to 0..1 and the result truncated,
     * e.g. 0 to 255 at t=0.5 gives 127.
     */
    public static int lerpColor(final int a, final int b, final float t) {
        final float clampedT = Math.max(0.0f, Math.min(1.0f, t));
        final int aa = (a >>> 24) & 0xFF;
        final int ar = (a >> 16) & 0xFF;
        final int ag = (a >> 8) & 0xFF;
        final int ab = a & 0xFF;
        // Casts bind tighter than shifts, and shifts tighter than OR, so each channel is computed,
        // shifted into place and then combined. Each value stays in 0..255, so the channels don't
        // overlap.
        return (int) (aa + (((b >>> 24) & 0xFF) - aa) * clampedT) << 24
            | (int) (ar + (((b >> 16) & 0xFF) - ar) * clampedT) << 16
            | (int) (ag + (((b >> 8) & 0xFF) - ag) * clampedT) << 8
            | (int) (ab + ((b & 0xFF) - ab) * clampedT);
    }

    /** Draws text without a shadow. */
    public static void drawString(final class_332 graphics, final String text, final int x, final int y, final int color) {
        graphics.method_51433(class_310.method_1551().field_1772, text, x, y, color, false);
    }

    public static void drawCenteredString(final class_332 graphics, final String text, final int centerX, final int y, final int color) {
        final class_327 font = class_310.method_1551().field_1772;
        // Centres the text by subtracting half of its method_1727 width. Integer division drops
        // the remainder, so width 31 gives an offset of 15.
        graphics.method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, false);
    }

    public static void drawItemScaled(final class_332 graphics, final class_1799 stack, final int x, final int y, final float scale) {
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(x, y);
        graphics.method_51448().scale(scale, scale);
        // Drawing at −8,−8 after the translate and scale centres a 16-unit item on x,y at any
        // scale.
        graphics.method_51445(stack, -8, -8);
        graphics.method_51448().popMatrix();
    }

}
