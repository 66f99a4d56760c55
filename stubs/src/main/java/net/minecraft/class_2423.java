// Stand-in for Minecraft's NetherPortalBlock (intermediary class_2423).
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2423 extends class_2248 {
    public static final class_2769<class_2350.class_2351> field_11310 = new class_2769<>("axis");

    public class_2423(class_4970.class_2251 settings) { super(settings); }

    public MapCodec<class_2423> method_53969() { return null; }
    /**
     * Does nothing here, whereas Minecraft's random tick can spawn zombified piglins at the
     * portal.
     */
    protected void method_9514(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) { }
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) { }
    public class_5454 method_60770(class_3218 world, class_1297 entity, class_2338 pos) { return null; }
}
