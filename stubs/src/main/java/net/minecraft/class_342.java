// Stand-in for Minecraft's TextFieldWidget (intermediary class_342).
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private boolean drawsBackground = true;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public String method_1882() { return text; }
    /**
     * Text is appended at the end with no length limit, while Minecraft inserts at the cursor up
     * to its max length.
     */
    public void method_1867(String insert) { setText(text + insert); }
    public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; }
    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    private void setText(String text) {
        this.text = text;
        if (changedListener != null) changedListener.accept(text);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!field_22763) return false;
        method_1867(new String(Character.toChars(input.comp_4793())));
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Only backspace (259) is handled, and it removes the last char.
        if (input.comp_4795() != 259 || text.isEmpty()) return false;
        setText(text.substring(0, text.length() - 1));
        return true;
    }

    /** Draws the text (or the placeholder while empty), so it lands in the frame's strings. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        String shown = text.isEmpty() && placeholder != null ? placeholder.getString() : text;
        if (!shown.isEmpty()) context.method_51433(textRenderer, shown, method_46426() + 4, method_46427() + (method_25364() - 8) / 2, -1, true);
    }
}
