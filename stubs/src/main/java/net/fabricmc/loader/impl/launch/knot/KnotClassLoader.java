// Stand-in for Fabric's KnotClassLoader: defines the mod classes from the bytes its delegate hands over.
package net.fabricmc.loader.impl.launch.knot;

public final class KnotClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final KnotClassDelegate delegate;
    private final String prefix;

    /** Classes whose names start with {@code prefix} are defined here; all others come from {@code parent}. */
    public KnotClassLoader(ClassLoader parent, String prefix) {
        super("knot", parent);
        this.prefix = prefix;
        this.delegate = new KnotClassDelegate(parent);
    }

    public KnotClassDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only the prefixed classes are defined by this loader here, whereas Fabric's Knot defines
        // the game's and every mod's classes itself so that Mixin can change them.
        if (!name.startsWith(prefix)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = delegate.getPostMixinClassByteArray(name, false);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
