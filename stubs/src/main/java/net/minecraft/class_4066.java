// Stand-in for Minecraft's ParticlesMode (intermediary class_4066); name() gives the game's constant names.
package net.minecraft;

/**
 * Unlike Minecraft's enum, this has no values() or ordinal().
 */
public final class class_4066 {
    public static final class_4066 field_18197 = new class_4066("ALL");
    public static final class_4066 field_18198 = new class_4066("DECREASED");
    public static final class_4066 field_18199 = new class_4066("MINIMAL");
    private final String name;

    private class_4066(String name) { this.name = name; }

    public String name() { return name; }
    @Override public String toString() { return name; }
}
