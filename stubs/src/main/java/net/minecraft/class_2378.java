// Stand-in for Minecraft's Registry (intermediary class_2378): what register puts in is kept by identifier.
package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;

public interface class_2378<T> {
    class_2960 method_10221(T value);
    Optional<T> method_17966(class_2960 id);
    T method_63535(class_2960 id);
    Stream<class_5321<T>> method_46754();

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_2370<V>) registry).put(id, entry);
        return entry;
    }

    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        return method_10230(registry, key.method_29177(), entry);
    }
}
