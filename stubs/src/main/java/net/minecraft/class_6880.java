// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): a value with an optional key.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349();
    Optional<class_5321<T>> method_40230();

    default boolean method_40225(class_5321<T> key) { return method_40230().map(k -> k == key).orElse(false); }
    default boolean method_55838(class_6880<T> other) { return this == other || comp_349() == other.comp_349(); }
    default String method_55840() { return method_40230().map(k -> k.method_29177().toString()).orElse("[unregistered]"); }

    /** of: an entry without a key. */
    static <T> class_6880<T> method_40223(T value) { return new class_6883<>(null, value); }

    /** Reference: an entry with its key (host constructor: key may be null). */
    class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) { this.key = key; this.value = value; }

        @Override public T comp_349() { return value; }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
