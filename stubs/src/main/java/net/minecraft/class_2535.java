// Stand-in for Minecraft's ClientConnection (intermediary class_2535).
package net.minecraft;

public class class_2535 {
    private class_2561 disconnectReason;

    /**
     * Only stores the reason here, whereas Minecraft also closes the network channel.
     */
    public void method_10747(class_2561 reason) { disconnectReason = reason; }
}
