/*
 * Screen that lists the game's key bindings, filters them by typed text against each translated
 * name or current key label, and rebinds one when its row is clicked and then a key or mouse
 * button is pressed. Drawing, click hit-testing and scrolling share one geometry: a panel at most
 * 420 px wide, a list starting at y 70, and rows every 22 px. Each of them rebuilds the filtered
 * list instead of caching it. While a binding is selected, the next key or click is captured, and
 * clearSelection ends the capture.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

public class KeybindSearchScreen
extends class_437 {
    /**
     * Screen shown again on close; may be null.
     */
    private final @Nullable class_437 parent;
    private class_342 searchField;
    /**
     * Non-null while waiting for the next key or click to assign to this binding.
     */
    private @Nullable class_304 selectedBinding;
    /**
     * Pixels scrolled down the list. The scroll handler keeps it between 0 and the overflow
     * height, and it resets to 0 on every search edit so a shorter result list isn't left scrolled
     * out of view.
     */
    private double scrollOffset;

    public KeybindSearchScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Keybind Search"));
        this.parent = parent;
    }

    protected void method_25426() {
        // Width is 420 but shrinks to leave 20 px on each side in narrow windows; the field sits
        // 10 px inside the panel.
        int width = Math.min(420, this.field_22789 - 40);
        this.searchField = new class_342(this.field_22793, this.field_22789 / 2 - width / 2 + 10, 46, width - 20, 14, class_2561.method_43470("Search"));
        this.searchField.method_1858(false);
        this.searchField.method_47404(class_2561.method_43470("Search keybinds or keys..."));
        this.searchField.method_1863(text -> {
            this.scrollOffset = 0.0;
        });
        this.method_37063(this.searchField);
        this.method_48265(this.searchField);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    private List<class_304> filterBindings() {
        // An empty query keeps every binding. Otherwise a row stays when either lowercased string
        // contains the query, so "sp" keeps a binding whose key label reads "Space".
        String query = this.searchField.method_1882().toLowerCase(Locale.ROOT);
        ArrayList<class_304> result = new ArrayList<class_304>();
        for (class_304 binding : this.field_22787.field_1690.field_1839) {
            String name = class_2561.method_43471(binding.method_1431()).getString().toLowerCase(Locale.ROOT);
            String key = binding.method_16007().getString().toLowerCase(Locale.ROOT);
            if (!query.isEmpty() && !name.contains(query) && !key.contains(query)) continue;
            result.add(binding);
        }
        return result;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int panelWidth = Math.min(420, this.field_22789 - 40);
        int panelX = this.field_22789 / 2 - panelWidth / 2;
        // Panel, title and search backing are drawn before super, so the search widget renders on
        // top of them.
        DrawUtil.fillRoundedRect(context, panelX, 20, panelWidth, this.field_22790 - 40, 6, -670364139);
        DrawUtil.drawText(context, "KEYBIND SEARCH", panelX + 12, 28, -657413);
        DrawUtil.fillRoundedRect(context, panelX + 6, 42, panelWidth - 12, 20, 4, -535619806);
        super.method_25394(context, mouseX, mouseY, delta);
        int listTop = 70;
        int listHeight = this.field_22790 - 100;
        // This rectangle spans the panel width from listTop to height - 30, the same band the
        // hover check uses; it stays paired with method_44380 after the loop.
        context.method_44379(panelX, listTop, panelX + panelWidth, listTop + listHeight);
        // Rows start at listTop shifted up by the scroll amount, and each takes 22 px (20 tall
        // plus a 2 px gap), matching the click and scroll math.
        int rowY = listTop - (int)this.scrollOffset;
        for (class_304 binding : this.filterBindings()) {
            // Hover also requires the mouse inside the list band, so a row scrolled above listTop
            // can't highlight.
            boolean hovered = DrawUtil.isHovered(mouseX, mouseY, panelX + 6, rowY, panelWidth - 12, 20) && mouseY >= listTop && mouseY < listTop + listHeight;
            DrawUtil.fillRoundedRect(context, panelX + 6, rowY, panelWidth - 12, 20, 3, hovered ? -266657488 : -535619806);
            // The name is limited to panelWidth - 140, leaving room for the key box on the right.
            String name = this.field_22793.method_27523(class_2561.method_43471(binding.method_1431()).getString(), panelWidth - 140);
            DrawUtil.drawText(context, name, panelX + 14, rowY + 6, -657413);
            String keyLabel = this.selectedBinding == binding ? "> press <" : binding.method_16007().getString();
            // The key box is the label width plus 12, but at least 60, right-aligned 12 px from
            // the panel edge.
            int keyW = Math.max(60, this.field_22793.method_1727(keyLabel) + 12);
            int keyX = panelX + panelWidth - 12 - keyW;
            DrawUtil.fillRoundedRect(context, keyX, rowY + 2, keyW, 16, 3, this.selectedBinding == binding ? -12877066 : -14999248);
            DrawUtil.drawCenteredText(context, keyLabel, panelX + panelWidth - 12 - keyW / 2, rowY + 6, -657413);
            rowY += 22;
        }
        context.method_44380();
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (this.selectedBinding != null) {
            // While capturing, the clicked mouse button becomes the binding and is checked by
            // KeybindReset, and the click goes no further.
            this.selectedBinding.method_1422(class_3675.class_307.field_1672.method_1447(click.method_74245()));
            KeybindReset.checkMouseConflict(this.selectedBinding, click.method_74245());
            this.clearSelection();
            return true;
        }
        if (super.method_25402(click, doubleClick)) {
            return true;
        }
        int panelWidth = Math.min(420, this.field_22789 - 40);
        int panelX = this.field_22789 / 2 - panelWidth / 2;
        int listTop = 70;
        // Ignores clicks above the list or in the bottom 30 px, matching listTop + listHeight =
        // height - 30.
        if (click.comp_4799() < listTop || click.comp_4799() > this.field_22790 - 30) {
            return false;
        }
        // Row from click: with scrollOffset 44 and a click at y 80, (80 - 70 + 44) / 22 = 2.45,
        // which truncates to row 2.
        int index = (int)((click.comp_4799() - listTop + this.scrollOffset) / 22.0);
        List<class_304> bindings = this.filterBindings();
        // Clicks below the last row or outside the panel width select nothing.
        if (index < 0 || index >= bindings.size() || !(click.comp_4798() >= panelX) || !(click.comp_4798() < panelX + panelWidth)) {
            return false;
        }
        this.selectedBinding = bindings.get(index);
        return true;
    }

    private void clearSelection() {
        this.selectedBinding = null;
        class_304.method_1426();
        this.field_22787.field_1690.method_1640();
    }

    @Override
    public boolean method_25404(class_11908 keyEvent) {
        if (this.selectedBinding != null) {
            // Escape unbinds the selected key
            this.selectedBinding.method_1422(keyEvent.comp_4795() == 256 ? class_3675.field_16237 : class_3675.method_15985(keyEvent));
            this.clearSelection();
            return true;
        }
        return super.method_25404(keyEvent);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel notch moves one row. The maximum is total row height minus visible height: 30
        // bindings in a 400 px window give 660 - 300 = 360, and a list that fits gives 0.
        this.scrollOffset = class_3532.method_15350(this.scrollOffset - vertical * 22.0, 0.0, Math.max(0, this.filterBindings().size() * 22 - (this.field_22790 - 100)));
        return true;
    }
}
