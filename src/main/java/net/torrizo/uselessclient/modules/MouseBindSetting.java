package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Keybind that accepts both keyboard keys and mouse buttons. Values 0-7 are mouse buttons,
 * larger values are keyboard keys and -1 means unbound.
 */
public class MouseBindSetting extends Setting<Integer> {

    /**
     * Last state seen by consumeClick. It starts false, so a bind already held at the first poll
     * counts as one click.
     */
    private boolean wasDown;

    public MouseBindSetting(String key, String label, int defaultValue) {
        super(key, label, defaultValue);
    }

    /** true while the bound key or mouse button is physically held down. */
    public boolean isPressed() {
        class_310 client = class_310.method_1551();
        // Unbound, or client.field_1755 set: reported as not pressed, so consumeClick also sees a
        // release.
        if (this.value == -1 || client.field_1755 != null) {
            return false;
        }
        long window = client.method_22683().method_4490();
        // GLFW_MOUSE_BUTTON_8 is 7, so values 0-7 are read as mouse buttons and anything larger as
        // a key code.
        if (this.value <= GLFW.GLFW_MOUSE_BUTTON_8) {
            return GLFW.glfwGetMouseButton(window, this.value) == GLFW.GLFW_PRESS;
        }
        return class_3675.method_15987(client.method_22683(), this.value);
    }

    /** edge-triggered: true only on the tick the bind goes from released to pressed. */
    public boolean consumeClick() {
        boolean down = isPressed();
        boolean pressed = down && !this.wasDown;
        this.wasDown = down;
        return pressed;
    }

    /** "None", "Mouse 7", or the keyboard key's name. */
    public String getDisplayName() {
        if (this.value == -1) {
            return "None";
        }
        if (this.value <= GLFW.GLFW_MOUSE_BUTTON_8) {
            // Shown one-based: stored value 6 displays as "Mouse 7".
            return "Mouse " + (this.value + 1);
        }
        return class_3675.class_307.field_1668.method_1447(this.value).method_27445().getString();
    }
    public String getKeyName() { return getDisplayName(); }

    public JsonElement getDefaultValueJson() {
        return new JsonPrimitive(this.defaultValue);
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(this.value);
    }

    @Override
    public void fromJson(JsonElement json) {
        this.value = json.getAsInt();
    }
}
