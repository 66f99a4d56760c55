// Stand-in for Minecraft's KeyInput (intermediary class_11908).
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
    /** Control held (GLFW_MOD_CONTROL). */
    public boolean method_74240() { return (comp_4797 & 2) != 0; }
}
