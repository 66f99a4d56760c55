// Stand-in for Minecraft's ConnectScreen (intermediary class_412): connecting only opens the screen.
package net.minecraft;

public class class_412 extends class_437 {
    private final class_437 parent;

    private class_412(class_437 parent) {
        super(class_2561.method_43471("connect.connecting"));
        this.parent = parent;
    }

    /**
     * Only records the server entry and opens the screen; Minecraft's ConnectScreen also starts
     * the connection.
     */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info, boolean quickPlay, class_9112 cookies) {
        client.currentServerEntry = info;
        client.method_1507(new class_412(parent));
    }
}
