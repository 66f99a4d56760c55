// Stand-in for Minecraft's Random (intermediary class_5819).
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;

public interface class_5819 {
    /**
     * Unseedable and stateless, since every call goes to ThreadLocalRandom, unlike Minecraft's
     * seedable generator.
     */
    static class_5819 method_43047() { return new class_5819() { }; }

    default int method_43048(int bound) { return ThreadLocalRandom.current().nextInt(bound); }
    default boolean method_43056() { return ThreadLocalRandom.current().nextBoolean(); }
    default float method_43057() { return ThreadLocalRandom.current().nextFloat(); }
    default double method_43058() { return ThreadLocalRandom.current().nextDouble(); }
}
