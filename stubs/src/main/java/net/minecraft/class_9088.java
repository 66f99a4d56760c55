// Stand-in for Minecraft's TickManager (reached only via class_1937.method_54719; intermediary number assumed).
package net.minecraft;

public class class_9088 {
    /**
     * Always 20, while the game's rate can be changed with the tick command.
     */
    public float method_54748() { return 20.0F; }
}
