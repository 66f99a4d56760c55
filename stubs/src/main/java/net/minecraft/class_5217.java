// Stand-in for Minecraft's WorldProperties (intermediary class_5217); reached via class_1937.method_8401.
package net.minecraft;

public class class_5217 {
    long timeOfDay;
    boolean hardcore;

    public long method_217() { return timeOfDay; }
    public boolean method_152() { return hardcore; }
}
