// Stand-in for Minecraft's Identifier (intermediary class_2960): a namespace and a path, "ns:path".
package net.minecraft;

import java.util.Objects;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }

    /**
     * Nothing is checked here, while the game throws for a namespace or path with characters it
     * does not allow.
     */
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }
    public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }

    /** tryParse: null when the text is not a valid "ns:path" (namespace defaults to minecraft). */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String ns = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        return ns.matches("[a-z0-9_.-]*") && path.matches("[a-z0-9_./-]*") ? new class_2960(ns.isEmpty() ? "minecraft" : ns, path) : null;
    }

    public String method_12832() { return path; }
    public String method_12836() { return namespace; }

    @Override public boolean equals(Object o) { return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path); }
    @Override public int hashCode() { return Objects.hash(namespace, path); }
    @Override public String toString() { return namespace + ":" + path; }
}
