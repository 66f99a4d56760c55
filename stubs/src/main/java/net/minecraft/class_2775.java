// Stand-in for Minecraft's ItemPickupAnimationS2CPacket (intermediary class_2775).
package net.minecraft;

public class class_2775 {
    private final int entityId, collectorEntityId, stackAmount;

    public class_2775(int entityId, int collectorEntityId, int stackAmount) { this.entityId = entityId; this.collectorEntityId = collectorEntityId; this.stackAmount = stackAmount; }

    public int method_11915() { return entityId; }
    public int method_11912() { return collectorEntityId; }
    public int method_11913() { return stackAmount; }
}
