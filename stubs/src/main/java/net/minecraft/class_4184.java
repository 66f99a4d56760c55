// Stand-in for Minecraft's Camera (intermediary class_4184): never submerged (null submersion type).
package net.minecraft;

public class class_4184 {
    /**
     * Always null here, whereas Minecraft's camera gives a submersion type (NONE when not
     * submerged).
     */
    public class_5636 method_19334() { return null; }
}
