/*
 * Shows a searchable list of chat texts on a dark rounded panel, where the user types a
 * case-insensitive query, scrolls the matches, clicks one to copy it or right-clicks it to
 * translate it. Typing and backspace edit searchQuery and reset scrollOffset to 0. Every frame and
 * every click rebuild the match list through filterMessages, so the click handler maps a pixel row
 * to the same index the draw loop used. lastCopiedText and lastCopyTime drive a two-second status
 * message after a copy or a translate.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class ChatSearchScreen extends class_437 {
    private final class_437 parentScreen;
    /**
     * Raw text as typed, capped at 60 characters by method_25400; filterMessages lowercases and
     * trims it only when matching.
     */
    private String searchQuery = "";
    /**
     * Pixel offset of the list. It never goes below 0 but has no upper bound; rows are 12 pixels
     * apart, so one 24-pixel wheel step scrolls two rows.
     */
    private double scrollOffset = 0;
    /**
     * While less than 2000 ms have passed since lastCopyTime, the status line shows this text
     * instead of the match count.
     */
    private String lastCopiedText = "";
    private long lastCopyTime = 0;

    public ChatSearchScreen(class_437 parentScreen) {
        super(class_2561.method_43470("Chat Search"));
        this.parentScreen = parentScreen;
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Returns to parentScreen; method_25404 also reaches this on key 256, the GLFW Escape key.
        this.field_22787.method_1507(this.parentScreen);
    }

    /**
     * Keeps stored texts in iteration order that contain the query, ignoring case through
     * Locale.ROOT; a blank query keeps every text. With 1000 texts and the query "hi", only the
     * first 300 that contain "hi" come back.
     */
    private List<String> filterMessages() {
        List<String> result = new ArrayList<>();
        String query = this.searchQuery.toLowerCase(Locale.ROOT).trim();
        Iterable<String> messages;

        // Without a Refreshable store the result is empty, so nothing is drawn and no click finds
        // an index.
        if (this.field_22787.field_1705.method_1743() instanceof Refreshable store) {
            messages = store.useless$allTexts();
        } else {
            return result;
        }
        for (String text : messages) {
            if (query.isEmpty() || text.toLowerCase(Locale.ROOT).contains(query)) {
                result.add(text);
            }
            // The size test follows the add, so the list stops at exactly 300.
            if (result.size() >= 300) {
                break;
            }
        }

        return result;
    }

private int getPanelX() {
        return 8;
    }

    private int getPanelWidth() {
        // Narrow windows leave 8 pixels on each side; at width 300 the panel is 284 wide.
        return Math.min(420, this.field_22789 - 16);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float tickDelta) {
        super.method_25394(context, mouseX, mouseY, tickDelta);
        int x = getPanelX();
        int panelWidth = getPanelWidth();
        // The list band runs from y 40 to 30 pixels above the bottom; method_25402 tests the same
        // bounds.
        int top = 40;
        int bottom = this.field_22790 - 30;

        DrawUtil.fillRoundedRect(context, x, 8, panelWidth, this.field_22790 - 16, 6, 0xF20E121B);
        DrawUtil.drawString(context, "CHAT SEARCH", x + 10, 16, 0xFFF5F7FB);

        DrawUtil.fillRoundedRect(context, x + 10, 24, panelWidth - 20, 14, 4, 0xFF161C28);
        String cursor = this.searchQuery.isEmpty() ? "Type to search ..."
                : this.searchQuery + (((System.currentTimeMillis() / 500L) % 2 == 0) ? "_" : "");
        DrawUtil.drawString(context, cursor, x + 15, 27, this.searchQuery.isEmpty() ? 0xFF5E6779 : 0xFFF5F7FB);

        List<String> messages = filterMessages();

        context.method_44379(x + 4, top, x + panelWidth - 4, bottom);
        // Row i starts at top + 2 + 12*i - scrollOffset; with offset 24, row 2 sits at y 42.
        int currentY = top + 2 - (int) this.scrollOffset;
        for (String message : messages) {
            // Rows below the band end the loop. Rows more than 12 pixels above it are skipped but
            // still advance currentY, so later rows keep their place.
            if (currentY > bottom) break;
            if (currentY > top - 12) {
                // Hover also requires the pointer inside the list band, so a row scrolled partly
                // out of it does not light up from outside.
                boolean hovered = DrawUtil.isInside(mouseX, mouseY, x + 8, currentY - 1, panelWidth - 16, 11) && mouseY >= top && mouseY < bottom;
                if (hovered) {
                    DrawUtil.fillRoundedRect(context, x + 8, currentY - 1, panelWidth - 16, 11, 3, 0xF01B2130);
                }
                DrawUtil.drawString(context, this.field_22793.method_27523(message, panelWidth - 24), x + 12, currentY + 1, 0xFFF5F7FB);
            }
            currentY += 12;
        }
        context.method_44380();

        String status = System.currentTimeMillis() - this.lastCopyTime < 2000
                ? "Copied: " + this.lastCopiedText
                : messages.size() + " messages" + (this.searchQuery.isEmpty() ? "" : " match") + " · click to copy · right-click to translate · Esc back";
        DrawUtil.drawString(context, this.field_22793.method_27523(status, panelWidth - 20), x + 10, this.field_22790 - 24, 0xFF9AA3B5);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        int x = getPanelX();
        int panelWidth = getPanelWidth();
        int top = 40;
        if (click.comp_4799() >= top && click.comp_4799() < this.field_22790 - 30 && click.comp_4798() >= x + 8 && click.comp_4798() < x + panelWidth - 8) {
            // Inverts the row layout: with offset 0, a click at y 53 gives (53 - 40 - 1) / 12 = 1,
            // the second match.
            int index = (int) ((click.comp_4799() - top - 1 + this.scrollOffset) / 12);
            List<String> messages = filterMessages();
            // Button value 1 with TranslatorChat enabled translates. Any other button, or button 1
            // with translation off, falls through to copying.
            if (index >= 0 && index < messages.size() && click.method_74245() == 1 && TranslatorChat.isEnabled()) {
                TranslatorChat.translate(messages.get(index));
                this.lastCopiedText = "translating - result appears in chat";
                this.lastCopyTime = System.currentTimeMillis();
                return true;
            }
            if (index >= 0 && index < messages.size()) {
                this.field_22787.field_1774.method_1455(messages.get(index));
                this.lastCopiedText = messages.get(index);
                this.lastCopyTime = System.currentTimeMillis();
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Positive verticalAmount lowers the offset, which is clamped at 0.
        this.scrollOffset = Math.max(0, this.scrollOffset - verticalAmount * 24);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256) {
            this.method_25419();
            return true;
        }
        if (input.comp_4795() == 259 && !this.searchQuery.isEmpty()) {
            this.searchQuery = this.searchQuery.substring(0, this.searchQuery.length() - 1);
            this.scrollOffset = 0;
        }
        // Every key is consumed here, so super never sees key input.
        return true;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Appends any code point, including control values, until the query reaches 60 characters.
        if (this.searchQuery.length() < 60) {
            this.searchQuery += Character.toString(input.comp_4793());
            this.scrollOffset = 0;
        }
        return true;
    }
}
