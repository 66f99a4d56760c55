// Stand-in for Mojang DataFixerUpper's Lifecycle: how stable saved data is.
package com.mojang.serialization;

public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();

    private Lifecycle() {}

    public static Lifecycle stable() { return STABLE; }
}
