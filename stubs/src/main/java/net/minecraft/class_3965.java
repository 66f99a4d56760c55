// Stand-in for Minecraft's BlockHitResult (intermediary class_3965).
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;

    /**
     * side and insideBlock are dropped; Minecraft keeps both.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) { super(pos); this.blockPos = blockPos; }

    public class_2338 method_17777() { return blockPos; }
    @Override public class_239.class_240 method_17783() { return class_239.class_240.field_1332; }
}
