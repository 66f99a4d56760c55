// Stand-in for Fabric's KnotClassDelegate: hands the launcher the bytes of a mod class (Mixin itself is not rebuilt).
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;

public final class KnotClassDelegate {
    private final ClassLoader source;
    private boolean transformInitialized;

    public KnotClassDelegate(ClassLoader source) {
        this.source = source;
    }

    public void initializeTransformers() {
        transformInitialized = true;
    }

    public byte[] getPostMixinClassByteArray(String name, boolean allowFromParent) {
        // The bytes come back exactly as read: no mixin or other transformer changes them in this
        // stub, unlike Knot's delegate, which returns them after Mixin has run.
        return getPreMixinClassByteArray(name, allowFromParent);
    }

    public byte[] getPreMixinClassByteArray(String name, boolean allowFromParent) {
        try (InputStream in = source.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException unreadable) {
            return null;
        }
    }
}
