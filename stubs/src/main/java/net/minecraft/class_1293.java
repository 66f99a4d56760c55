// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293).
package net.minecraft;

public class class_1293 implements Comparable<class_1293> {
    private final class_6880<class_1291> type;
    private final int duration, amplifier;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) { this.type = type; this.duration = duration; this.amplifier = amplifier; }

    public class_6880<class_1291> method_5579() { return type; }
    public int method_5584() { return duration; }
    public int method_5578() { return amplifier; }
    public boolean method_48559() { return duration == -1; }
    public boolean method_5592() { return true; }
    /**
     * Orders by duration alone here; Minecraft's ordering also weighs ambient and infinite effects
     * first.
     */
    @Override public int compareTo(class_1293 other) { return Integer.compare(duration, other.duration); }
}
