/*
 * Turns a CosmeticsModule's current settings into one flat JsonObject: style names, numeric
 * settings, "#RRGGBB" colors and box arrays for the hat, face and shoulder models. Those arrays
 * come from running the CosmeticModels renderers with null output arguments while captureBoxes
 * points CosmeticModels.batch at a list, so the JSON follows the same geometry code that
 * CosmeticLayer draws. Back-item boxes are fixed tables in heldItemJson instead. Texture payloads
 * are added only when includeAssetPayloads is true.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the profile JSON of the cosmetic settings: selections, optional
 * texture payloads and the box geometry of the procedural models, captured
 * by running the model renderers from CosmeticModels.
 */
public final class CosmeticJsonWriter {

    private CosmeticJsonWriter() {}

    public static JsonObject toJson(CosmeticsModule m, boolean includeAssetPayloads) {
        JsonObject json = new JsonObject();
        // A null or disabled module yields an empty object rather than null.
        if (m == null || !m.isEnabled()) {
            return json;
        }

        json.addProperty("capeName", m.capeStyle.getValue());
        json.addProperty("wingsName", m.wingStyle.getValue());
        if (includeAssetPayloads) {
            // A "None" selection writes an empty string for cape and wings and leaves capeAnim
            // out; a null from capeAnimation also omits that key.
            json.addProperty("cape", m.capeStyle.isSelected("None")
                    ? "" : CosmeticsFeature.capeUrl(m.capeStyle.getValue()));

            JsonObject capeAnim = m.capeStyle.isSelected("None")
                    ? null : CosmeticsFeature.capeAnimation(m.capeStyle.getValue());
            if (capeAnim != null) json.add("capeAnim", capeAnim);
            // The wings key uses the same "cosmetic/wing_" plus lower-cased style name scheme that
            // CosmeticLayer uses for its wing texture path, so the two must change together.
            json.addProperty("wings", m.wingStyle.isSelected("None")
                    ? "" : CosmeticsFeature.textureDataUri(
                            "cosmetic/wing_" + m.wingStyle.getValue().toLowerCase(Locale.ROOT)));
        }
        json.addProperty("wingColor", toHex(m.wingColor.getColor()));
        json.addProperty("wingScale", m.wingScale.getValue());
        json.addProperty("wingSpread", m.wingSpread.getValue());
        json.addProperty("wingGlow", m.wingGlow.isOn());

        // The accent is sent as 0 when hatAccentOn is off; light and time are passed as 0 and 0.0F
        // because only the geometry is kept.
        json.add("hat", captureBoxes(() -> CosmeticModels.renderHat(
                null, null, m.hatStyle.getValue(), m.hatColor.getColor(),
                m.hatAccentOn.isOn() ? m.hatAccent.getColor() : 0, 0, 0.0F)));
        json.addProperty("hatScale", m.hatScale.getValue());
        json.add("face", captureBoxes(() -> {
            CosmeticModels.renderFaceAccessory(
                    null, null, m.faceStyle.getValue(), m.faceColor.getColor(), 0);
            if (m.bandana.isOn()) {
                // The bandana box is appended by hand with the same bounds CosmeticLayer passes to
                // drawBox, and glow 0 so it serializes as false.
                CosmeticModels.batch.add(new float[] {-0.265F, -0.30F, -0.265F, 0.265F, -0.22F, 0.265F,
                        m.bandanaColor.getColor(), 0.0F});
            }
        }));
        json.add("back", heldItemJson(m));

        json.add("shoulder", captureBoxes(() -> CosmeticModels.renderPlush(
                null, null, m.shoulderStyle.getValue(), 0, 0.0F)));
        json.addProperty("shoulderRight", m.shoulderSide.isSelected("Right"));
        json.addProperty("shoulderScale", m.shoulderScale.getValue());

        json.addProperty("aura", m.auraStyle.getValue());
        json.addProperty("auraColor", toHex(m.auraColor.getColor()));
        json.addProperty("auraDensity", m.auraDensity.getValue());
        return json;
    }

    /**
     * Runs the renderer while CosmeticModels.batch collects the generated boxes.
     * Each box is written as [fromX,fromY,fromZ,toX,toY,toZ,#rgb,glow].
     */
    private static synchronized JsonArray captureBoxes(Runnable renderer) {
        // CosmeticModels.batch is one static field, so captureBoxes is synchronized to keep two of
        // its calls from swapping lists mid-run, and the finally block clears the field even when
        // the renderer throws.
        List<float[]> captured = new ArrayList<>();
        CosmeticModels.batch = captured;
        try {
            renderer.run();
        } finally {
            CosmeticModels.batch = null;
        }

        JsonArray boxes = new JsonArray();
        for (float[] box : captured) {
            JsonArray entry = new JsonArray();
            for (int i = 0; i < 6; i++) {
                // Rounds to three decimals, e.g. -0.26549 gives Math.round(-265.49) = -265, then
                // -0.265; index 6 holds the color cast back to int and index 7 becomes true only
                // when positive.
                entry.add(Math.round(box[i] * 1000.0F) / 1000.0F);
            }
            entry.add(toHex((int) box[6]));
            entry.add(box[7] > 0.0F);
            boxes.add(entry);
        }
        return boxes;
    }

    /**
     * "Sword" and "Shield" each get fixed boxes and a tilt matching CosmeticLayer's 45 and 0
     * degree rotations; any other style writes an empty boxes array and no tilt key.
     */
    private static JsonObject heldItemJson(CosmeticsModule m) {
        JsonObject held = new JsonObject();
        held.addProperty("scale", m.backScale.getValue());
        JsonArray boxes = new JsonArray();
        if (m.backStyle.isSelected("Sword")) {
            boxes.add(boxJson(-0.030F, -0.420F, -0.020F, 0.030F, 0.120F, 0.020F, -11910072));
            boxes.add(boxJson(-0.020F, -0.400F, -0.025F, 0.020F, 0.100F, 0.025F, -9542032));
            boxes.add(boxJson(-0.100F, 0.120F, -0.030F, 0.100F, 0.160F, 0.030F, -13751762));
            boxes.add(boxJson(-0.025F, 0.160F, -0.025F, 0.025F, 0.300F, 0.025F, -10864094));
            held.addProperty("tilt", 45);
        } else if (m.backStyle.isSelected("Shield")) {
            boxes.add(boxJson(-0.180F, -0.260F, -0.020F, 0.180F, 0.260F, 0.020F, -7710160));
            boxes.add(boxJson(-0.190F, -0.270F, -0.025F, 0.190F, -0.230F, 0.025F, -6643546));
            boxes.add(boxJson(-0.030F, -0.230F, -0.030F, 0.030F, 0.260F, 0.030F, -6643546));
            held.addProperty("tilt", 0);
        }
        held.add("boxes", boxes);
        return held;
    }

    /**
     * Each coordinate is scaled by 1.5 before rounding, so the blade's -0.420 becomes -0.63; the
     * glow flag is always false.
     */
    private static JsonArray boxJson(float fx, float fy, float fz, float tx, float ty, float tz, int color) {
        JsonArray box = new JsonArray();
        for (float c : new float[] {fx, fy, fz, tx, ty, tz}) {
            box.add(Math.round(c * 1.5F * 1000.0F) / 1000.0F);
        }
        box.add(toHex(color));
        box.add(false);
        return box;
    }

    /**
     * Only the low 24 bits are kept, dropping any alpha byte: 0xFF112233 formats as "#112233".
     */
    private static String toHex(int rgb) {
        return String.format("#%06X", rgb & 0xFFFFFF);
    }
}
