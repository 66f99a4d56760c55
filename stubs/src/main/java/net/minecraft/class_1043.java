// Stand-in for Minecraft's NativeImageBackedTexture (intermediary class_1043): holds its NativeImage; uploads nothing.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuSampler;
import java.util.function.Supplier;

public class class_1043 {
    private final Supplier<String> name;
    private class_1011 image;
    protected GpuSampler field_63613;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.name = name;
        this.image = image;
    }

    public class_1011 method_4525() { return image; }
    public void method_4526(class_1011 image) { this.image = image; }
    /**
     * Empty in this stub, while Minecraft's version uploads the held image to its GPU texture.
     */
    public void method_4524() {}
    public void close() {
        if (image != null) image.close();
        image = null;
    }
}
