// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455); chain-only: return type of CombinedDynamicRegistries.method_45926.
package net.minecraft;

public interface class_5455 {
    // The stand-in holds no dynamic registries.
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) { return null; }

    interface class_6890 extends class_5455 {
    }
}
