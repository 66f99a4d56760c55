package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import org.lwjgl.glfw.GLFW;

/**
 * Shows the chat history without opening the chat itself. Hold the key or toggle
 * it; the mouse wheel can scroll the chat while peeking.
 */
public class ChatPeek extends Module {
    public final MouseBindSetting peekKey = addIntSetting("key", "Peek Key", GLFW.GLFW_KEY_Z);
    public final ChoiceSetting peekMode = addModeSetting("mode", "Mode", "Hold", "Hold", "Toggle");
    public final BooleanSetting scrollChat = addBooleanSetting("scroll", "Mouse Wheel Scrolls Chat While Peeking", true);

    /**
     * The test override needs both properties. It forces peeking regardless of mode and key, but
     * never while a screen is open or with no player.
     */
    private static final boolean peekTest = Boolean.getBoolean("uselessclient.peekTest")
            && Boolean.getBoolean("uselessclient.testPress");

    private boolean peeking;
    private boolean wasPeeking;

    public ChatPeek() {
        super("chat_peek", "Chat Peek", "Hold a key to see the chat history without opening the chat", () -> class_1802.field_8674, Category.UTILITY);
        hidden = true;
    }

    /** Whether the history is currently shown (module active, no screen open and a player present). */
    public boolean isPeeking() {
        if (!isActive() || client.field_1755 != null || client.field_1724 == null) return false;
        return peekTest || (peekMode.isSelected("Toggle") ? peeking : peekKey.isPressed());
    }

    @Override
    public void onTick() {
        if (peekMode.isSelected("Toggle") && peekKey.consumeClick()) peeking = !peeking;
        boolean active = isPeeking();
        // leaving peek mode resets the chat scroll
        if (wasPeeking && !active) client.field_1705.method_1743().method_1820();
        wasPeeking = active;
    }

    @Override
    protected void onDisable() {
        peeking = false;
        if (wasPeeking) {
            wasPeeking = false;
            client.field_1705.method_1743().method_1820();
        }
    }

    /** Scrolls the chat by 3 lines per notch while peeking. */
    public boolean onScroll(double amount) {
        if (!scrollChat.getValue() || !isPeeking() || amount == 0) return false;
        // Only the sign of the amount is used, so any notch scrolls exactly 3 lines. A zero amount
        // is left unconsumed.
        client.field_1705.method_1743().method_1802((int) Math.signum(amount) * 3);
        return true;
    }
}
