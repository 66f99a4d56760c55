// Stand-in for Minecraft's EntityAnimationS2CPacket (intermediary class_2616).
package net.minecraft;

public class class_2616 {
    private final int entityId;
    private final byte animationId;

    /**
     * Takes an entity id, not an entity.
     */
    public class_2616(int entityId, byte animationId) { this.entityId = entityId; this.animationId = animationId; }

    public int method_11269() { return entityId; }
    public byte method_11267() { return animationId; }
}
