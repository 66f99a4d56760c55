// Stand-in for Minecraft's EntityRenderer (intermediary class_897): renders nothing.
package net.minecraft;

public class class_897<T extends class_1297, S extends class_10017> {
    protected class_897(class_5617.class_5618 context) {}

    /**
     * Gives null, where the game returns a filled render state.
     */
    public S method_62425(T entity, float tickProgress) { return null; }
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {}
}
