// Stand-in for Minecraft's SimpleRegistry (intermediary class_2370); host constructor (key, default id or null).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key, class_2960 defaultId) { this.key = key; this.defaultId = defaultId; }

    /**
     * A second value under the same identifier silently replaces the first here, whereas
     * Minecraft's registry throws on a duplicate key.
     */
    synchronized void put(class_2960 id, T value) { T old = byId.put(id, value); if (old != null) ids.remove(old); ids.put(value, id); }

    @Override public synchronized class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }
    @Override public synchronized Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(byId.get(id)); }
    @Override public synchronized T method_63535(class_2960 id) { return byId.get(id); }
    @Override public synchronized Stream<class_5321<T>> method_46754() { return byId.keySet().stream().map(id -> class_5321.method_29179(key, id)).toList().stream(); }

    @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
}
