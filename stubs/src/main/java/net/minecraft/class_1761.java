// Stand-in for Minecraft's ItemGroup (intermediary class_1761): keeps its name, icon and entries callback.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 entries;

    private class_1761(class_7913 builder) { displayName = builder.displayName; icon = builder.icon; entries = builder.entries; }

    public class_2561 method_7737() { return displayName; }
    /**
     * Calls the icon supplier anew on each call, where Minecraft builds the icon once and caches
     * it.
     */
    public class_1799 method_7747() { return icon != null ? icon.get() : class_1799.field_8037; }
    /** getDisplayStacks: runs the entries callback (no display context is stood in, so it gets null). */
    public List<class_1799> method_47313() {
        // Each call runs the callback again, where Minecraft returns stacks gathered by its last
        // update.
        List<class_1799> stacks = new ArrayList<>();
        if (entries != null) entries.accept(null, stacks::add);
        return stacks;
    }

    /** ItemGroup.Builder (host constructor without row/column). */
    public static class class_7913 {
        private class_2561 displayName;
        private Supplier<class_1799> icon;
        private class_7914 entries;

        public class_7913() { }

        public class_7913 method_47321(class_2561 displayName) { this.displayName = displayName; return this; }
        public class_7913 method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }
        public class_7913 method_47317(class_7914 entries) { this.entries = entries; return this; }
        public class_1761 method_47324() { return new class_1761(this); }
    }

    /** ItemGroup.EntryCollector. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(Object displayContext, class_7704 entries);
    }

    /** ItemGroup.Entries. */
    @FunctionalInterface
    public interface class_7704 {
        void method_45420(class_1799 stack);
    }
}
