// Stand-in for Minecraft's EntityStatusS2CPacket (intermediary class_2663).
package net.minecraft;

public class class_2663 {
    private final int entityId;
    private final byte status;

    public class_2663(int entityId, byte status) { this.entityId = entityId; this.status = status; }

    public byte method_11470() { return status; }
    // The stand-in looks up no entities.
    public class_1297 method_11469(class_1937 world) { return null; }
}
