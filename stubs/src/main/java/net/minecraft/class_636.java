// Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636).
package net.minecraft;

public class class_636 {
    /**
     * Both use calls give a fixed result without acting or contacting the server, unlike
     * Minecraft.
     */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) { return class_1269.field_5811; }
    public class_1269 method_2919(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
    public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) { }
    public void method_2909(class_1799 stack, int slot) { }
    public boolean method_2923() { return false; }
}
