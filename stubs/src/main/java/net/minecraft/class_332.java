// Stand-in for Minecraft's DrawContext (intermediary class_332): draws nothing, keeps the strings drawn in the frame.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_332 {
    /**
     * The list is static, so strings from every instance share it until beginFrame; Minecraft's
     * draw methods keep no such record.
     */
    private static final List<String> FRAME_STRINGS = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332() {}

    /** Host: starts a new frame (forgets the strings drawn so far). */
    public static synchronized void beginFrame() { FRAME_STRINGS.clear(); }
    /** Host: a copy of the strings drawn since {@link #beginFrame()}. */
    public static synchronized List<String> frameStrings() { return new ArrayList<>(FRAME_STRINGS); }
    private static synchronized void record(Object text) {
        if (text != null) FRAME_STRINGS.add(text instanceof class_5348 v ? v.getString() : text.toString());
    }

    public int method_51421() { class_310 c = class_310.method_1551(); return c == null ? 0 : c.method_22683().method_4486(); }
    public int method_51443() { class_310 c = class_310.method_1551(); return c == null ? 0 : c.method_22683().method_4502(); }
    public Matrix3x2fStack method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {}
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {}
    public void method_44379(int x1, int y1, int x2, int y2) {}
    public void method_44380() {}
    public void method_71048() {}
    public void method_71278() {}

    public void method_25300(class_327 font, String text, int centerX, int y, int color) { record(text); }
    public void method_25303(class_327 font, String text, int x, int y, int color) { record(text); }
    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) { record(text); }
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) { record(text); }
    public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) { record(text); }
    public void method_71276(class_2561 text, int x, int y) { record(text); }

    public void method_51427(class_1799 stack, int x, int y) {}
    public void method_51445(class_1799 stack, int x, int y) {}
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {}

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}
    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {}
    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {}
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {}
    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {}
    public void method_52707(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height, int color) {}
    public void method_70856(class_10017 state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation, int x1, int y1, int x2, int y2) {}
}
