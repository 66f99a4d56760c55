/*
 * Draws a player's cosmetics on the player model in four independent parts: head items (face
 * accessory, bandana, hat), two-segment wings, a shoulder plush and a back item. Each render call
 * looks up a CosmeticProfile by the entity's UUID and skips every part whose name is "None". Head
 * and shoulder geometry comes from CosmeticModels or drawBox on a single white texture with
 * per-vertex colors; wings are flat textured quads from drawSlab; the back item goes through
 * heldItemRenderer. Each part opens its transforms with method_22903 and closes them with
 * method_22909, and these pairs must stay balanced.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_10055;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_7833;
import net.minecraft.class_811;

public class CosmeticLayer extends class_3887<class_10055, class_591> {
    /**
     * Head and shoulder models share this texture, so their colors come from the values passed to
     * each vertex.
     */
    private static final class_2960 WHITE_TEXTURE = class_2960.method_60655("uselessclient", "textures/cosmetic/white.png");

    /**
     * One instance is reused for every back item this layer draws, refilled by method_65598 just
     * before each draw.
     */
    private final class_10444 heldItemRenderer = new class_10444();

    public CosmeticLayer(class_3883<class_10055, class_591> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_11659 vertexConsumers, int light, class_10055 state, float limbAngle, float tickProgress) {
        class_310 gameClient = class_310.method_1551();
        if (gameClient.field_1687 == null || state.field_53333) {
            return;
        }
        class_1297 player = gameClient.field_1687.method_8469(state.field_53528);
        if (player == null) {
            return;
        }

        // forPlayer returns null when the module is off or no profile is available, which skips
        // every cosmetic for this entity.
        CosmeticProfile cosmetics = CosmeticProfile.forPlayer(player.method_5667());
        if (cosmetics == null) {
            return;
        }
        float time = state.field_53328;

        // Face and bandana share one method_73483 call; the hat gets its own nested pair so its
        // scaling does not reach them.
        if (!cosmetics.hat().equals("None") || !cosmetics.face().equals("None") || cosmetics.bandana()) {
            matrices.method_22903();
            method_17165().field_3398.method_22703(matrices);

            int bandanaColor = cosmetics.bandanaColor();
            int hatColor = cosmetics.hatColor();
            int faceColor = cosmetics.accentSettings().faceColor();
            int hatAccent = cosmetics.accentSettings().hatAccent();
            String hat = cosmetics.hat();
            String face = cosmetics.face();

            class_1921 headLayer = class_12249.method_75994(WHITE_TEXTURE);
            vertexConsumers.method_73483(matrices, headLayer, (entry, consumer) -> {
                CosmeticModels.renderFaceAccessory(consumer, entry, face, faceColor, light);
                if (cosmetics.bandana()) {
                    drawBox(consumer, entry, -0.265F, -0.300F, -0.265F, 0.265F, -0.220F, 0.265F, bandanaColor, light);
                }
            });

            if (!hat.equals("None")) {
                float hatScale = cosmetics.accentSettings().hatScale();
                matrices.method_22903();
                // Scaling sits between opposite Y offsets of 0.5, so the hat pivots around y =
                // -0.5: with hatScale 1.6 a point at y = -1.0 ends at -0.5 + 1.6 * -0.5 = -1.3,
                // while y = -0.5 stays put.
                matrices.method_46416(0.0F, -0.5F, 0.0F);
                matrices.method_22905(hatScale, hatScale, hatScale);
                matrices.method_46416(0.0F, 0.5F, 0.0F);
                vertexConsumers.method_73483(matrices, headLayer, (entry, consumer) ->
                        CosmeticModels.renderHat(consumer, entry, hat, hatColor, hatAccent, light, time));
                matrices.method_22909();
            }
            matrices.method_22909();
        }

        if (!cosmetics.getWings().equals("None")) {
            // The path uses the same wing_ plus lower-cased name scheme as CosmeticJsonWriter's
            // wings payload.
            class_2960 wingTexture = class_2960.method_60655(
                    "uselessclient", "textures/cosmetic/wing_" + cosmetics.getWings().toLowerCase(Locale.ROOT) + ".png");
            int wingColor = cosmetics.wingColor();
            CosmeticProfile.WingSettings wing = cosmetics.wingSettings();

            // field_53534 above zero selects the flying pose: flap rate 0.45 instead of 0.12,
            // times wingSpeed, and 1.5x flap amount.
            boolean flying = state.field_53534 > 0.0F;
            float flapSine = class_3532.method_15374(time * (flying ? 0.45F : 0.12F) * wing.wingSpeed());
            float flapAmount = wing.wingFlap() * (flying ? 1.5F : 1.0F) * flapSine;
            // By operator precedence, flying fixes rootAngle at 6 and only the resting pose adds
            // spread and flap. At rest with wingSpread 25, wingFlap 12 and flapSine 1: flapAmount
            // 12, rootAngle 15 + 25 + 4.8 = 44.8, tipAngle 24, outerAngle 28 - 6 = 22; flying with
            // the same values gives flapAmount 18 and angles 6, 22 and 4.
            float rootAngle = flying ? 6.0F : 15.0F + wing.wingSpread() + flapAmount * 0.4F;
            float tipAngle = (flying ? 4.0F : 12.0F) + flapAmount;
            float outerAngle = flying ? 4.0F : 28.0F - flapAmount * 0.5F;
            // wingGlow replaces the incoming light with 0xF000F0 for both segments.
            int wingLight = wing.wingGlow() ? 0xF000F0 : light;

            // wingTrans selects which of the two render layers the wing texture uses
            class_1921 layer = wing.wingTrans()
                    ? class_12249.method_76000(wingTexture)
                    : class_12249.method_75994(wingTexture);

            float wingScale = wing.wingScale();
            matrices.method_22903();
            method_17165().field_3391.method_22703(matrices);
            // side takes -1 then 1 to mirror the wings: the X offset and both rotations are
            // multiplied by s, and drawSlab uses s to extend its quad toward the same side.
            for (int side = -1; side <= 1; side += 2) {
                float s = side;
                matrices.method_22903();
                matrices.method_46416(0.090F * s, 0.200F, 0.220F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(-s * rootAngle));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(-s * tipAngle));
                matrices.method_22905(wingScale, wingScale, wingScale);
                vertexConsumers.method_73483(matrices, layer, (entry, consumer) ->
                        drawSlab(consumer, entry, s, 0.0F, 0.5F, wingColor, wingLight));
                // Moving 0.750 * s lands on the inner slab's outer edge, since drawSlab is 0.750
                // wide, so the outer segment hinges there and bends a further outerAngle; all of
                // this is discarded by the per-side method_22909 before the next side.
                matrices.method_46416(0.750F * s, 0.0F, 0.0F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(-s * outerAngle));
                vertexConsumers.method_73483(matrices, layer, (entry, consumer) ->
                        drawSlab(consumer, entry, s, 0.5F, 1.0F, wingColor, wingLight));
                matrices.method_22909();
            }
            matrices.method_22909();
        }

        String shoulderPlush = cosmetics.accentSettings().shoulder();
        if (!shoulderPlush.equals("None")) {
            // shoulderRight true maps to side -1, placing the plush at x = -0.370; false puts it
            // at +0.370.
            float side = cosmetics.accentSettings().shoulderRight() ? -1.0F : 1.0F;
            float scale = cosmetics.accentSettings().shoulderScale();
            matrices.method_22903();
            method_17165().field_3391.method_22703(matrices);
            matrices.method_46416(side * 0.370F, 0.0F, 0.010F);
            matrices.method_22905(scale, scale, scale);
            vertexConsumers.method_73483(matrices, class_12249.method_75994(WHITE_TEXTURE),
                    (entry, consumer) -> CosmeticModels.renderPlush(
                            consumer, entry, shoulderPlush, light, time));
            matrices.method_22909();
        }

        if (!cosmetics.back().equals("None")) {
            // Any value other than "Shield" renders class_1802.field_22022 tilted 45 degrees;
            // Shield uses 0, matching the tilts CosmeticJsonWriter writes.
            class_1799 backItem = new class_1799(cosmetics.back().equals("Shield") ? class_1802.field_8255 : class_1802.field_22022);
            gameClient.method_65386().method_65598(heldItemRenderer, backItem, class_811.field_4319, gameClient.field_1687, null, 0);
            matrices.method_22903();
            // When state.field_53410 is set, an extra offset and 30-degree turn come before the
            // usual placement.
            if (state.field_53410) {
                matrices.method_46416(0.0F, 0.2F, 0.25F);
                matrices.method_22907(class_7833.field_40714.rotationDegrees(30.0F));
            }
            matrices.method_46416(0.0F, 0.35F, 0.2F);
            matrices.method_22907(class_7833.field_40718.rotationDegrees(cosmetics.back().equals("Shield") ? 0.0F : 45.0F));
            // The setting is multiplied by 0.7, so its clamp range 0.40 to 1.40 draws at 0.28 to
            // 0.98.
            float backScale = 0.7F * cosmetics.accentSettings().backScale();
            matrices.method_22905(backScale, backScale, backScale);
            heldItemRenderer.method_65604(matrices, vertexConsumers, light, class_4608.field_21444, 0);
            matrices.method_22909();
        }
    }

    /**
     * Emits one vertex with position, color, texture coordinates, class_4608.field_21444, light
     * and normal, in that order; drawSlab and drawBox build every vertex through it.
     */
    static void putVertex(class_4588 consumer, class_4587.class_4665 entry, float x, float y, float z, float u, float v, int color, int light, float nx, float ny, float nz) {
        consumer.method_56824(entry, x, y, z)
                .method_39415(color)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, nx, ny, nz);
    }

    /**
     * Emits a quad from x = 0 to 0.750 * side and y -0.550 to 0.570 at z = 0, then the same
     * corners reversed with the opposite normal, giving the wing a front and a back face. U runs
     * from u0 to u1, so the inner and outer segments show the two halves of one texture.
     */
    private static void drawSlab(class_4588 consumer, class_4587.class_4665 entry, float side, float u0, float u1, int color, int light) {
        float w = 0.750F * side;
        float y0 = -0.550F;
        float y1 = 0.570F;
        float z = 0.000F;
        putVertex(consumer, entry, 0.0F, y0, z, u0, 0.0F, color, light, 0.0F, 0.0F, 1.0F);
        putVertex(consumer, entry, 0.0F, y1, z, u0, 1.0F, color, light, 0.0F, 0.0F, 1.0F);
        putVertex(consumer, entry, w, y1, z, u1, 1.0F, color, light, 0.0F, 0.0F, 1.0F);
        putVertex(consumer, entry, w, y0, z, u1, 0.0F, color, light, 0.0F, 0.0F, 1.0F);
        putVertex(consumer, entry, w, y0, z, u1, 0.0F, color, light, 0.0F, 0.0F, -1.0F);
        putVertex(consumer, entry, w, y1, z, u1, 1.0F, color, light, 0.0F, 0.0F, -1.0F);
        putVertex(consumer, entry, 0.0F, y1, z, u0, 1.0F, color, light, 0.0F, 0.0F, -1.0F);
        putVertex(consumer, entry, 0.0F, y0, z, u0, 0.0F, color, light, 0.0F, 0.0F, -1.0F);
    }

    private static void drawSideFace(class_4588 consumer, class_4587.class_4665 entry, float x0, float y0, float z0, float x1, float y1, float z1, int color, int light, boolean flipU) {
        float u0 = flipU ? 1.0F : 0.0F;
        float u1 = flipU ? 0.0F : 1.0F;
        putVertex(consumer, entry, x0, y0, z0, u0, 0.0F, color, light, 0.0F, 0.0F, -1.0F);
        putVertex(consumer, entry, x0, y1, z0, u0, 1.0F, color, light, 0.0F, 0.0F, -1.0F);
        putVertex(consumer, entry, x1, y1, z1, u1, 1.0F, color, light, 0.0F, 0.0F, -1.0F);
        putVertex(consumer, entry, x1, y0, z1, u1, 0.0F, color, light, 0.0F, 0.0F, -1.0F);
    }

    /**
     * Emits 24 vertices, four per face, for an axis-aligned box from (fx, fy, fz) to (tx, ty, tz)
     * in the face order -Y, +Y, -Z, +Z, -X, +X; each face maps the full 0..1 texture range with
     * the normal of its side.
     */
    static void drawBox(class_4588 consumer, class_4587.class_4665 entry, float fx, float fy, float fz, float tx, float ty, float tz, int color, int light) {
        putVertex(consumer, entry, fx, fy, fz, 0.0F, 0.0F, color, light, 0.0F, -1.0F, 0.0F);
        putVertex(consumer, entry, tx, fy, fz, 1.0F, 0.0F, color, light, 0.0F, -1.0F, 0.0F);
        putVertex(consumer, entry, tx, fy, tz, 1.0F, 1.0F, color, light, 0.0F, -1.0F, 0.0F);
        putVertex(consumer, entry, fx, fy, tz, 0.0F, 1.0F, color, light, 0.0F, -1.0F, 0.0F);
        putVertex(consumer, entry, fx, ty, tz, 0.0F, 0.0F, color, light, 0.0F, 1.0F, 0.0F);
        putVertex(consumer, entry, tx, ty, tz, 1.0F, 0.0F, color, light, 0.0F, 1.0F, 0.0F);
        putVertex(consumer, entry, tx, ty, fz, 1.0F, 1.0F, color, light, 0.0F, 1.0F, 0.0F);
        putVertex(consumer, entry, fx, ty, fz, 0.0F, 1.0F, color, light, 0.0F, 1.0F, 0.0F);

        putVertex(consumer, entry, fx, fy, fz, 0.0F, 0.0F, color, light, 0.0F, 0.0F, -1.0F);
        putVertex(consumer, entry, fx, ty, fz, 0.0F, 1.0F, color, light, 0.0F, 0.0F, -1.0F);
        putVertex(consumer, entry, tx, ty, fz, 1.0F, 1.0F, color, light, 0.0F, 0.0F, -1.0F);
        putVertex(consumer, entry, tx, fy, fz, 1.0F, 0.0F, color, light, 0.0F, 0.0F, -1.0F);

        putVertex(consumer, entry, tx, fy, tz, 0.0F, 0.0F, color, light, 0.0F, 0.0F, 1.0F);
        putVertex(consumer, entry, tx, ty, tz, 0.0F, 1.0F, color, light, 0.0F, 0.0F, 1.0F);
        putVertex(consumer, entry, fx, ty, tz, 1.0F, 1.0F, color, light, 0.0F, 0.0F, 1.0F);
        putVertex(consumer, entry, fx, fy, tz, 1.0F, 0.0F, color, light, 0.0F, 0.0F, 1.0F);

        putVertex(consumer, entry, fx, fy, tz, 0.0F, 0.0F, color, light, -1.0F, 0.0F, 0.0F);
        putVertex(consumer, entry, fx, ty, tz, 0.0F, 1.0F, color, light, -1.0F, 0.0F, 0.0F);
        putVertex(consumer, entry, fx, ty, fz, 1.0F, 1.0F, color, light, -1.0F, 0.0F, 0.0F);
        putVertex(consumer, entry, fx, fy, fz, 1.0F, 0.0F, color, light, -1.0F, 0.0F, 0.0F);

        putVertex(consumer, entry, tx, fy, fz, 0.0F, 0.0F, color, light, 1.0F, 0.0F, 0.0F);
        putVertex(consumer, entry, tx, ty, fz, 0.0F, 1.0F, color, light, 1.0F, 0.0F, 0.0F);
        putVertex(consumer, entry, tx, ty, tz, 1.0F, 1.0F, color, light, 1.0F, 0.0F, 0.0F);
        putVertex(consumer, entry, tx, fy, tz, 1.0F, 0.0F, color, light, 1.0F, 0.0F, 0.0F);
    }
}
