// Stand-in for Minecraft's ChatScreen (intermediary class_408).
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String originalChatText;

    public class_408(String text) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = text;
    }
}
