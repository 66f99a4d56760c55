// Stand-in for Minecraft's NativeImage (intermediary class_1011): keeps its size only; writes a blank PNG of that size.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final class_1012 format;
    private final int width;
    private final int height;
    private final long pointer;

    public class_1011(int width, int height, boolean useStb) { this(class_1012.field_4997, width, height, useStb); }
    public class_1011(class_1012 format, int width, int height, boolean useStb) { this(format, width, height, useStb, 0L); }
    public class_1011(class_1012 format, int width, int height, boolean useStb, long pointer) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pointer = pointer;
    }

    /** Reads the image's size with javax.imageio; the pixels are not kept. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not an image");
        return new class_1011(image.getWidth(), image.getHeight(), false);
    }
    public static class_1011 method_49277(byte[] bytes) throws IOException { return method_4309(new ByteArrayInputStream(bytes)); }

    public int method_4307() { return width; }
    public int method_4323() { return height; }
    public long method_67769() { return pointer; }
    /**
     * Pixel writes are dropped and reads always give 0 in this stub, unlike Minecraft's
     * NativeImage, which stores and returns each pixel.
     */
    public void method_61941(int x, int y, int argb) {}
    public int method_61940(int x, int y) { return 0; }

    public void method_4314(Path path) throws IOException {
        ImageIO.write(new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB), "png", path.toFile());
    }

    @Override
    public void close() {}

    public enum class_1012 {
        field_4997
    }
}
