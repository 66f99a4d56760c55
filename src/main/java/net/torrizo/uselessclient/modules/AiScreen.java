/*
 * Draws a chat panel in the bottom-right corner, keeps the typed text, and hands it to
 * AssistantChat. Rendering reads the shared AssistantChat.messages and awaitingReply state and
 * stacks message bubbles upward from the newest one. Both rendering and mouse clicks call
 * buttons() and use the same 14-pixel prompt row spacing, so the areas drawn and the areas that
 * respond to clicks stay aligned. Key and character handlers edit the input string, and the scroll
 * handler moves the log by changing scrollOffset.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class AiScreen extends class_437 {
    /**
     * Listed as clickable examples only while the log is empty; clicking one copies it into the
     * input.
     */
    private static final String[] PROMPTS = {
            "make my crosshair red and bigger",
            "turn on impact frames",
            "mach alles für crystal pvp",
            "zeig meine FPS oben links"
    };

    private final @Nullable class_437 parent;
    /**
     * Kept at 400 characters or fewer by both the character handler and the paste handler.
     */
    private String input = "";
    /**
     * Pixels added to the log's bottom baseline. It is never negative, and 0 shows the newest
     * message at the bottom.
     */
    private double scrollOffset;

    public AiScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("UselessAI"));
        this.parent = parent;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Switches back to the screen given to the constructor, which may be null.
        field_22787.method_1507(parent);
    }

    private int panelWidth() {
        // For example, a field_22789 of 250 gives a width of 230, and anything of 320 or more
        // gives 300.
        return Math.min(300, field_22789 - 20);
    }

    private int panelHeight() {
        return Math.min(field_22790 - 20, 260);
    }

    private int panelX() {
        // Keeps the panel 10 pixels from the right edge; with field_22789 of 1000 the width is 300
        // and x is 690.
        return field_22789 - panelWidth() - 10;
    }

    private int panelY() {
        return field_22790 - panelHeight() - 10;
    }

    /**
     * Height is not stored: it is 18 when the label is "Send" and 14 otherwise, and render and
     * click each recompute it from the label.
     */
    record Button(String label, int x, int y, int width, boolean highlighted, boolean enabled,
                  Runnable action) {
    }

    private List<Button> buttons() {
        int px = panelX();
        int py = panelY();
        int pw = panelWidth();
        int ph = panelHeight();
        List<Button> buttons = new ArrayList<>();
        buttons.add(new Button("✖", px + pw - 20, py + 6, 14, false, true, this::method_25419));
        buttons.add(new Button("↶ Undo", px + pw - 70, py + 6, 46, false, AssistantChat.canUndo(),
                AssistantChat::undo));
        // Send uses the same enabling rule as the Enter key: non-blank input and no reply pending.
        buttons.add(new Button("Send", px + pw - 50, py + ph - 24, 42, true,
                !input.isBlank() && !AssistantChat.awaitingReply, this::send));
        return buttons;
    }

    private void send() {
        AssistantChat.sendMessage(input);
        input = "";
        // Resetting the scroll brings the log back to the bottom so the sent message is visible.
        scrollOffset = 0;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        int px = panelX();
        int py = panelY();
        int pw = panelWidth();
        int ph = panelHeight();

        DrawUtil.fillRoundedRect(g, px, py, pw, ph, 8, 0xF20E121B);
        DrawUtil.fillRoundedRect(g, px, py, pw, 2, 1, 0xFF3B82F6);
        DrawUtil.fillCircle(g, px + 12, py + 13, 4, AssistantChat.awaitingReply ? 0xFFFFD02F : 0xFF3BA55C);
        DrawUtil.drawString(g, "UselessAI", px + 20, py + 9, 0xFFF5F7FB);
        DrawUtil.drawString(g, "beta", px + 22 + field_22793.method_1727("UselessAI"), py + 9, 0xFF22D3EE);

        // The log fills the space between the 26-pixel header and a 6-pixel gap above the input
        // row.
        int logTop = py + 26;
        int inputY = py + ph - 24;
        int logBottom = inputY - 6;
        int wrapWidth = pw - 28;

        g.method_44379(px + 4, logTop, px + pw - 4, logBottom);
        List<AssistantChat.ChatMessage> messages = AssistantChat.messages;
        // Scrolling raises the baseline, which pushes the newer bubbles down and brings older ones
        // into view.
        int y = logBottom + (int) scrollOffset;
        if (AssistantChat.awaitingReply) {
            y -= 14;
            // Cycles from 0 to 3 dots every 400 ms; at 1000 ms the value is 2.
            int dots = (int) (System.currentTimeMillis() / 400 % 4);
            DrawUtil.drawString(g, "thinking" + ".".repeat(dots), px + 12, y + 2, 0xFF5E6779);
        }
        // Stops once y is more than 200 pixels above the log top, so older messages far off-screen
        // are not measured.
        for (int i = messages.size() - 1; i >= 0 && y > logTop - 200; i--) {
            AssistantChat.ChatMessage message = messages.get(i);
            List<class_5481> lines = new ArrayList<>(field_22793.method_1728(class_5348.method_29430(message.text()),
                    wrapWidth - 12));
            // Each wrapped line and each action adds 10 pixels, plus 8 for padding; 2 lines and 1
            // action give 38, and y moves up 42 including the 4-pixel gap.
            int height = lines.size() * 10 + 8 + message.actions().size() * 10;
            y -= height + 4;
            int bubbleWidth = 0;
            for (class_5481 line : lines) {
                bubbleWidth = Math.max(bubbleWidth, field_22793.method_30880(line));
            }
            for (String action : message.actions()) {
                // Action widths are capped at the width passed when each action is drawn, so an
                // action cannot widen the bubble past the wrap width.
                bubbleWidth = Math.max(bubbleWidth, Math.min(wrapWidth - 12, field_22793.method_1727(action)));
            }
            bubbleWidth += 12;
            // Bubbles for user messages sit against the right edge; all other bubbles sit at the
            // left.
            int bubbleX = message.fromUser() ? px + pw - 12 - bubbleWidth : px + 10;
            DrawUtil.fillRoundedRect(g, bubbleX, y, bubbleWidth, height, 6,
                    message.fromUser() ? 0xFF3B82F6 : 0xFF1C2433);
            int textY = y + 4;
            for (class_5481 line : lines) {
                g.method_51430(field_22793, line, bubbleX + 6, textY, 0xFFF5F7FB, false);
                textY += 10;
            }
            for (String action : message.actions()) {
                DrawUtil.drawString(g, field_22793.method_27523(action, wrapWidth - 12),
                        bubbleX + 6, textY, action.startsWith("✖") ? 0xFFFF8A8A : 0xFF7DD3FC);
                textY += 10;
            }
        }
        // The click handler checks only that the message list is empty, not awaitingReply.
        if (messages.isEmpty() && !AssistantChat.awaitingReply) {
            int y2 = logTop + 6;
            DrawUtil.drawString(g, "Tell me what to change, e.g.:", px + 12, y2, 0xFF9AA3B5);
            for (String prompt : PROMPTS) {
                y2 += 14;
                boolean hovered = DrawUtil.isInside(mouseX, mouseY, px + 10, y2 - 2, pw - 20, 12);
                DrawUtil.drawString(g, "› " + prompt, px + 14, y2, hovered ? 0xFFF5F7FB : 0xFF5E6779);
            }
            DrawUtil.drawString(g, "I only change your client settings.", px + 12, y2 + 22, 0xFF5E6779);
        }
        g.method_44380();

        DrawUtil.fillRoundedRect(g, px + 8, inputY, pw - 62, 18, 5, 0xFF161C28);
        String shown = input.isEmpty() ? "Ask UselessAI ..."
                : input + (System.currentTimeMillis() / 500 % 2 == 0 ? "_" : "");
        // Text wider than pw - 74 is replaced by the result of method_27524 for that width.
        DrawUtil.drawString(g, field_22793.method_1727(shown) > pw - 74
                        ? field_22793.method_27524(shown, pw - 74, true) : shown,
                px + 13, inputY + 5, input.isEmpty() ? 0xFF5E6779 : 0xFFF5F7FB);

        for (Button button : buttons()) {
            // Disabled buttons never show hover, and the hover fill replaces the normal
            // background.
            boolean hovered = button.enabled()
                    && DrawUtil.isInside(mouseX, mouseY, button.x(), button.y(), button.width(),
                    button.label().equals("Send") ? 18 : 14);
            int h = button.label().equals("Send") ? 18 : 14;
            int bg = !button.enabled() ? 0x80202634
                    : button.highlighted() ? 0xFF3B82F6 : 0xFF1C2433;
            DrawUtil.fillRoundedRect(g, button.x(), button.y(), button.width(), h, 4, hovered ? 0xF01B2130 : bg);
            DrawUtil.drawCenteredString(g, button.label(), button.x() + button.width() / 2, button.y() + (h - 8) / 2,
                    button.enabled() ? 0xFFF5F7FB : 0xFF5E6779);
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        // Checks in order: enabled buttons, then prompt rows, then a click outside the panel
        // closes the screen; anything else goes to the superclass.
        double mx = event.comp_4798();
        double my = event.comp_4799();
        for (Button button : buttons()) {
            if (button.enabled() && DrawUtil.isInside(mx, my, button.x(), button.y(), button.width(),
                    button.label().equals("Send") ? 18 : 14)) {
                button.action().run();
                return true;
            }
        }
        if (AssistantChat.messages.isEmpty()) {
            // Repeats the render layout: logTop + 6, then 14 pixels added before each prompt.
            int y = panelY() + 26 + 6;
            for (String prompt : PROMPTS) {
                y += 14;
                if (DrawUtil.isInside(mx, my, panelX() + 10, y - 2, panelWidth() - 20, 12)) {
                    input = prompt;
                    return true;
                }
            }
        }
        if (!DrawUtil.isInside(mx, my, panelX(), panelY(), panelWidth(), panelHeight())) {
            method_25419();
            return true;
        }
        return super.method_25402(event, doubled);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int key = event.comp_4795();
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        // Backspace on empty input falls through and is still consumed by the final return.
        if (key == GLFW.GLFW_KEY_BACKSPACE && !input.isEmpty()) {
            input = input.substring(0, input.length() - 1);
            return true;
        }
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && !input.isBlank()
                && !AssistantChat.awaitingReply) {
            send();
            return true;
        }
        if (key == GLFW.GLFW_KEY_V && (event.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0) {
            // Line breaks in the appended text collapse to single spaces so the input stays one
            // line, and the result is then cut to 400 characters.
            input = (input + field_22787.field_1774.method_1460()).replaceAll("[\\r\\n]+", " ");
            input = input.substring(0, Math.min(400, input.length()));
            return true;
        }
        // Every other key is reported as handled.
        return true;
    }

    @Override
    public boolean method_25400(class_11905 event) {
        // Characters past 400 are dropped; the event value is read as a code point.
        if (input.length() < 400) {
            input = input + Character.toString(event.comp_4793());
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each unit of vertical scroll moves the log by 20 pixels. It is clamped at 0 with no
        // upper limit, so the log can scroll past the oldest message.
        scrollOffset = Math.max(0, scrollOffset + vertical * 20);
        return true;
    }
}
