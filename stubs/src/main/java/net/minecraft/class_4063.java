// Stand-in for Minecraft's CloudRenderMode (intermediary class_4063); name() gives the game's constant names.
package net.minecraft;

/**
 * Unlike Minecraft's enum, this has no values() or ordinal().
 */
public final class class_4063 {
    public static final class_4063 field_18162 = new class_4063("OFF");
    public static final class_4063 field_18163 = new class_4063("FAST");
    public static final class_4063 field_18164 = new class_4063("FANCY");
    private final String name;

    private class_4063(String name) { this.name = name; }

    public String name() { return name; }
    @Override public String toString() { return name; }
}
