// Stand-in for Minecraft's InGameHud (intermediary class_329).
package net.minecraft;

public class class_329 {
    private final class_310 client;
    private final class_338 chatHud;
    private class_2561 overlayMessage;

    public class_329(class_310 client) { this.client = client; this.chatHud = new class_338(client); }

    public class_338 method_1743() { return chatHud; }
    public void method_1758(class_2561 message, boolean tinted) { overlayMessage = message; }
    public void method_72738() {}
    /**
     * This returns null, while Minecraft gives the effect's icon texture id.
     */
    public static class_2960 method_71644(class_6880<class_1291> effect) { return null; }
}
