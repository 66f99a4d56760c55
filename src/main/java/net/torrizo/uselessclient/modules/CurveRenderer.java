/*
 * Builds a bent strip from 16 straight segments and draws it as a textured slab. render calls
 * updateCurve, which fills shared static arrays with segment angles, point positions and per-point
 * offset directions taken from fields of the given state. It then snapshots those arrays and hands
 * the queue a callback that copies the snapshot back and calls renderSegments. renderSegments
 * reads the arrays and emits four faces per segment plus two end caps through addQuad.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

public final class CurveRenderer {
	private static final int SEGMENT_COUNT = 16;
	/**
	 * With 16 segments of 0.0625 each, the strip's centre line always has total length 1, however
	 * it bends.
	 */
	private static final float SEGMENT_LENGTH = 0.0625f;
	private CurveRenderer() {
	}

	/**
	 * Curve points, indices 0 to 16. The arrays are static, so every call shares them and they
	 * hold only one curve at a time.
	 */
	private static final float[] xs = new float[SEGMENT_COUNT + 1];
	private static final float[] ys = new float[SEGMENT_COUNT + 1];
	/**
	 * Per-point offset direction, perpendicular to the local angle: cosines holds the negated sine
	 * and sines holds the cosine.
	 */
	private static final float[] cosines = new float[SEGMENT_COUNT + 1];
	private static final float[] sines = new float[SEGMENT_COUNT + 1];
	/**
	 * Per-segment angles in radians, read only inside updateCurve.
	 */
	private static final float[] angles = new float[SEGMENT_COUNT];

	static void updateCurve(class_10055 elytraState) {
		float phase = elytraState.field_53328;
		float flight = 6.0f + elytraState.field_53537 / 2.0f + elytraState.field_53536;
		// Intensity is the same field as in flight divided by 60 and clamped to 0..1.5, so a value
		// of 30 gives 0.5.
		float intensity = class_3532.method_15363(elytraState.field_53537 / 60.0f, 0.0f, 1.5f);
		for (int step = 0; step < SEGMENT_COUNT; step++) {
			// Midpoint fraction of the segment: 0.03125 at step 0 and 0.96875 at step 15. The base
			// angle factor therefore runs from 0.484 to 1.516 times flight.
			float alongWing = (step + 0.5f) / SEGMENT_COUNT;
			float baseDegrees = flight * (0.45f + 1.1f * alongWing);
			// The phase shifts by 0.55 per step, so the wave travels along the strip. Its
			// amplitude, 1.2 to 11.7 degrees, is scaled by alongWing, so it grows toward the far
			// end.
			float waveDegrees = class_3532.method_15374(phase * (0.18f + 0.22f * intensity) - step * 0.55f) * (1.2f + 7.0f * intensity) * alongWing;
			// Negative sums are clamped to 0 before the degrees-to-radians conversion, so no
			// segment angle is negative.
			angles[step] = Math.max(0.0f, baseDegrees + waveDegrees) * (float)(Math.PI / 180.0);
		}

		// The curve starts at (0, 0.125), and each next point moves one segment length along its
		// segment's angle.
		xs[0] = 0.0f;
		ys[0] = 0.125f;
		for (int step = 0; step < SEGMENT_COUNT; step++) {
			xs[step + 1] = xs[step] + class_3532.method_15362(angles[step]) * SEGMENT_LENGTH;
			ys[step + 1] = ys[step] + class_3532.method_15374(angles[step]) * SEGMENT_LENGTH;
		}

		for (int vertex = 0; vertex <= SEGMENT_COUNT; vertex++) {
			// End points take their only neighbouring segment's angle, and interior points average
			// two. For example, point 5 uses the mean of angles[4] and angles[5], so adjacent
			// faces share their joint edges.
			float angle = vertex == 0 ? angles[0] : vertex == SEGMENT_COUNT ? angles[SEGMENT_COUNT - 1] : (angles[vertex - 1] + angles[vertex]) * 0.5f;
			cosines[vertex] = -class_3532.method_15374(angle);
			sines[vertex] = class_3532.method_15362(angle);
		}
	}

	static void renderSegments(class_4588 vertices, class_4587.class_4665 pose, int light) {
		// The strip spans x from -0.3125 to 0.3125, and the curve's x and y become each vertex's y
		// and z.
		float left = -0.3125f;
		float right = 0.3125f;
		float thickness = SEGMENT_LENGTH;
		for (int step = 0; step < SEGMENT_COUNT; step++) {
			float x0 = xs[step];
			float y0 = ys[step];
			float x1 = xs[step + 1];
			float y1 = ys[step + 1];
			// The inner edge is the curve point pushed one thickness along its offset direction.
			float inX0 = x0 + cosines[step] * thickness;
			float inY0 = y0 + sines[step] * thickness;
			float inX1 = x1 + cosines[step + 1] * thickness;
			float inY1 = y1 + sines[step + 1] * thickness;
			// Each segment gets its own 1/32 texture band: step 0 uses 1/32 to 2/32, and step 15
			// uses 16/32 to 17/32.
			float v0 = (1 + step) / 32.0f;
			float v1 = (2 + step) / 32.0f;
			// The face normal is the mean of the two endpoint offsets; the outer face uses its
			// negation.
			float nx = (cosines[step] + cosines[step + 1]) * 0.5f;
			float ny = (sines[step] + sines[step + 1]) * 0.5f;
			// Faces are drawn in this order: inner surface, outer surface, right side with a +x
			// normal, left side with a -x normal.
			addQuad(vertices, pose, right, inX0, inY0, left, inX0, inY0, left, inX1, inY1, right, inX1, inY1, 0.015625f, 0.171875f, v0, v1, light, 0f, nx, ny);
			addQuad(vertices, pose, left, x0, y0, right, x0, y0, right, x1, y1, left, x1, y1, 0.1875f, 0.34375f, v0, v1, light, 0f, -nx, -ny);
			addQuad(vertices, pose, right, x0, y0, right, inX0, inY0, right, inX1, inY1, right, x1, y1, 0f, 0.015625f, v0, v1, light, 1f, 0f, 0f);
			addQuad(vertices, pose, left, inX0, inY0, left, x0, y0, left, x1, y1, left, inX1, inY1, 0.171875f, 0.1875f, v0, v1, light, -1f, 0f, 0f);
		}

		// Caps close the strip at point 0 and point 16, both using texture band 0 to 1/32 and a
		// fixed normal along the vertex y axis.
		addQuad(vertices, pose, right, xs[0], ys[0], left, xs[0], ys[0], left, xs[0] + cosines[0] * thickness, ys[0] + sines[0] * thickness, right, xs[0] + cosines[0] * thickness, ys[0] + sines[0] * thickness, 0.015625f, 0.171875f, 0f, 0.03125f, light, 0f, -1f, 0f);
		float x16 = xs[SEGMENT_COUNT];
		float y16 = ys[SEGMENT_COUNT];
		addQuad(vertices, pose, left, x16, y16, right, x16, y16, right, x16 + cosines[SEGMENT_COUNT] * thickness, y16 + sines[SEGMENT_COUNT] * thickness, left, x16 + cosines[SEGMENT_COUNT] * thickness, y16 + sines[SEGMENT_COUNT] * thickness, 0.171875f, 0.328125f, 0f, 0.03125f, light, 0f, 1f, 0f);
	}

	/**
	 * Emits the corners as 0, 3, 2, 1, which reverses the argument order's winding. u0/v0 go to
	 * corner 0 and u1/v1 to corner 2, and -1 is passed as the colour argument.
	 */
	private static void addQuad(class_4588 vertices, class_4587.class_4665 pose, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float u0, float u1, float v0, float v1, int light, float nx, float ny, float nz) {
		CosmeticLayer.putVertex(vertices, pose, x0, y0, z0, u0, v0, -1, light, nx, ny, nz);
		CosmeticLayer.putVertex(vertices, pose, x3, y3, z3, u0, v1, -1, light, nx, ny, nz);
		CosmeticLayer.putVertex(vertices, pose, x2, y2, z2, u1, v1, -1, light, nx, ny, nz);
		CosmeticLayer.putVertex(vertices, pose, x1, y1, z1, u1, v0, -1, light, nx, ny, nz);
	}

	public static void render(class_4587 matrices, class_11659 queue, class_10055 state, class_2960 textureLocation, int light) {
		updateCurve(state);
		// Pushing before the rotation confines it to this submission. The rotation is minus half a
		// state field, in degrees, and the pop at the end restores the stack.
		matrices.method_22903();
		matrices.method_22907(class_7833.field_40718.rotationDegrees(-state.field_53538 / 2.0f));
		// The submitted callback runs later, so it restores this curve's snapshot before emitting vertices.
		float[] originalXs = xs.clone();
		float[] originalYs = ys.clone();
		float[] originalCosines = cosines.clone();
		float[] originalSines = sines.clone();
		queue.method_73483(matrices, class_12249.method_75982(textureLocation), (pose, vertices) -> {
			System.arraycopy(originalXs, 0, xs, 0, originalXs.length);
			System.arraycopy(originalYs, 0, ys, 0, originalYs.length);
			System.arraycopy(originalCosines, 0, cosines, 0, originalCosines.length);
			System.arraycopy(originalSines, 0, sines, 0, originalSines.length);
			renderSegments(vertices, pose, light);
		});
		matrices.method_22909();
	}
}
