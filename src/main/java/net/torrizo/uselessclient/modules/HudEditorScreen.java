/*
 * Lets the user edit where each active HUD module sits: modules are drawn at their stored
 * positions and can be dragged, resized by scrolling, disabled or opened in the mod menu.
 * Positions are stored as fractions of the screen size in relativeX and relativeY; the drag
 * handler turns pixel targets into fractions, and drawing turns them back through scaledX and
 * scaledY. A press picks a module and records the grab offset. Each drag moves it with optional
 * snapping to screen and neighbour edges, and the release clears the selection and the guide lines
 * that rendering draws. Settings are saved before every switch to another screen.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/**
 * Drag-and-drop editor for the active HUD modules. Each HUD module keeps a relative position; this screen lets the
 * user move them freely, snap to screen/element edges with guide lines, scale, toggle, and open per-module settings.
 */
public class HudEditorScreen extends class_437 {

    /**
     * Pixel distance, strictly below which a dragged edge jumps onto a candidate position.
     */
    private static final int SNAP_THRESHOLD = 4;

    /**
     * Screen shown again when the editor closes; may be null.
     */
    private final @Nullable class_437 parentScreen;
    /**
     * Module being dragged; set on press, cleared on release, and kept highlighted while set.
     */
    private @Nullable HudModule selectedModule;
    /**
     * Offset from the module's top-left corner to the cursor at press time, so the module follows
     * the cursor instead of jumping its corner under it.
     */
    private double dragOffsetX;
    private double dragOffsetY;
    /**
     * Pixel column and row of the active snap lines, or null when the current drag did not snap on
     * that axis.
     */
    private @Nullable Integer snapGuideX;
    private @Nullable Integer snapGuideY;

    public HudEditorScreen(@Nullable class_437 parentScreen) {
        super(class_2561.method_43470("HUD Editor"));
        this.parentScreen = parentScreen;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Settings are saved before parentScreen is passed back to field_22787.method_1507.
        Settings.save();
        field_22787.method_1507(parentScreen);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Panorama without a world, then a dimmed overlay with a dot grid.
        if (field_22787.field_1687 == null) method_57728(graphics, delta);
        // The dim overlay covers the whole screen; grid dots start at 20 and repeat every 20 px,
        // so none sits on the left or top edge.
        graphics.method_25294(0, 0, field_22789, field_22790, 0x59000000);
        for (int gx = 20; gx < field_22789; gx += 20)
            for (int gy = 20; gy < field_22790; gy += 20)
                graphics.method_25294(gx, gy, gx + 1, gy + 1, 0x26FFFFFF);
        // Crosshair guides.
        graphics.method_25294(field_22789 / 2, 0, field_22789 / 2 + 1, field_22790, 0x0DFFFFFF);
        graphics.method_25294(0, field_22790 / 2, field_22789, field_22790 / 2 + 1, 0x0DFFFFFF);
    }

    private List<HudModule> visibleModules() {
        return ModuleManager.getHudModules().stream().filter(HudModule::isActive).toList();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // Guides are drawn before the modules, so modules cover them where they overlap.
        if (snapGuideX != null) graphics.method_25294(snapGuideX, 0, snapGuideX + 1, field_22790, 0xFF3B82F6);
        if (snapGuideY != null) graphics.method_25294(0, snapGuideY, field_22789, snapGuideY + 1, 0xFF3B82F6);

        for (HudModule module : visibleModules()) {
            int x = module.scaledX(field_22789);
            int y = module.scaledY(field_22790);
            // The module renders itself with the editor flag set.
            HudRenderer.renderModule(graphics, module, x, y, true);

            // Size is the base size times the scale, rounded; the same formula is used for hover,
            // hit testing and snapping.
            int w = Math.round(module.width * module.getScale());
            int h = Math.round(module.height * module.getScale());
            // The hover area reaches 5 px past each edge, and the selected module stays
            // highlighted during a drag even when the cursor slips outside.
            boolean hovered = DrawUtil.isInside(mouseX, mouseY, x - 5, y - 5, w + 10, h + 10) || module == selectedModule;
            if (hovered) DrawUtil.fillRoundedRect(graphics, x - 1, y - 1, w + 2, h + 2, 3, 0x303B82F6);
            DrawUtil.drawRoundedOutline(graphics, x - 1, y - 1, w + 2, h + 2, 3, hovered ? 0xFF3B82F6 : 0x50FFFFFF);

            if (hovered) {
                // Name label above (or below when off-screen top)
                int labelY = y - 15 >= 0 ? y - 15 : y + h + 3;
                RenderUtil.CachedTexture textTex = RenderUtil.getTextTexture(module.displayName, true, (float) (8.0 * RenderUtil.getGuiScale()), 0xFFF5F7FB, 0xFFF5F7FB, 999);
                // Width comes from the text texture divided back by the GUI scale, or from
                // field_22793.method_1727 when no texture was produced; when drawRoundRect returns
                // false, DrawUtil draws the panel instead.
                float tW = textTex == null ? field_22793.method_1727(module.displayName) : (float) (textTex.width() / RenderUtil.getGuiScale());
                if (!RenderUtil.drawRoundRect(graphics, x, labelY, tW + 12.0F, 12.0F, 6.0F, 0xE8101319, 0x2EFFFFFF)) {
                    DrawUtil.drawRoundedPanel(graphics, x, labelY, Math.round(tW) + 12, 12, 6, 0xE0101319, 0x2EFFFFFF);
                }
                if (textTex != null) {
                    RenderUtil.drawTexture(graphics, textTex, x + 6, labelY + 1.5F, 0xFFFFFFFF);
                } else {
                    DrawUtil.drawString(graphics, module.displayName, x + 5, labelY + 2, 0xFFF5F7FB);
                }
                // Corner handles: left opens the settings, right disables the module
                DrawUtil.fillCircle(graphics, x, y, 4, 0xFF3B82F6);
                IconRenderer.drawIcon(graphics, IconRenderer.SETTINGS_ICON, x - 3, y - 3, 6.0F, 0xFFF5F7FB);
                DrawUtil.fillCircle(graphics, x + w, y, 4, 0xFFE5484D);
                // Short horizontal bar drawn across the red dot.
                graphics.method_25294(x + w - 2, y, x + w + 3, y + 1, 0xFFF5F7FB);
            }
        }

        // Hint bar
        String hint = "Drag to move  \u00B7  Scroll to resize  \u00B7  Right-click for settings  \u00B7  Esc to save";
        RenderUtil.CachedTexture hintTex = RenderUtil.getTextTexture(hint, false, (float) (8.5 * RenderUtil.getGuiScale()), 0xFF9AA3B5, 0xFF9AA3B5, 999);
        float hintWidth = hintTex == null ? field_22793.method_1727(hint) : (float) (hintTex.width() / RenderUtil.getGuiScale());
        // When the texture is missing or the rounded panel fails, both panel and centred text are
        // drawn by DrawUtil, with the width recomputed from field_22793 plus 20.
        if (hintTex == null || !RenderUtil.drawRoundRect(graphics, field_22789 / 2F - hintWidth / 2F - 12.0F, field_22790 - 27, hintWidth + 24.0F, 18.0F, 9.0F, 0xE00E1119, 0x2EFFFFFF)) {
            int hintWidthInt = field_22793.method_1727(hint) + 20;
            DrawUtil.drawRoundedPanel(graphics, (field_22789 - hintWidthInt) / 2, field_22790 - 26, hintWidthInt, 18, 9, 0xD0101319, 0x17FFFFFF);
            DrawUtil.drawCenteredString(graphics, hint, field_22789 / 2, field_22790 - 21, 0xFF9AA3B5);
        } else {
            RenderUtil.drawTexture(graphics, hintTex, field_22789 / 2F - hintWidth / 2F, field_22790 - 23.5F, 0xFFFFFFFF);
        }

        // Mod Menu button
        boolean menuHover = DrawUtil.isInside(mouseX, mouseY, field_22789 / 2 - 50, field_22790 / 2 - 10, 100, 20);
        if (menuHover) LoadingScreen.drawGlow(graphics, field_22789 / 2, field_22790 / 2, 70, 0xFF3B82F6, 1.0F);
        // A failed gradient or a negative return from drawText sends both background and label to
        // the DrawUtil fallback.
        if (!RenderUtil.drawGradientRect(graphics, field_22789 / 2F - 50.0F, field_22790 / 2F - 10.0F, 100.0F, 20.0F, menuHover ? 0xFF5B9BFF : 0xFF3B82F6, 0xFF22D3EE)
                || RenderUtil.drawText(graphics, "MOD MENU", field_22789 / 2F, field_22790 / 2F - 5.0F, 10.0F, 0xFFF5F7FB, true, true) < 0.0F) {
            DrawUtil.fillGradientRect(graphics, field_22789 / 2 - 50, field_22790 / 2 - 10, 100, 20, 10, menuHover ? 0xFF5B9BFF : 0xFF3B82F6, 0xFF22D3EE);
            DrawUtil.drawCenteredString(graphics, "MOD MENU", field_22789 / 2, field_22790 / 2 - 4, 0xFFF5F7FB);
        }
    }

    private @Nullable HudModule moduleAt(double mouseX, double mouseY) {
        List<HudModule> modules = visibleModules();
        // Walks backwards so the module drawn last, which lies on top, wins where boxes overlap;
        // the hit box has 4 px of padding on each side.
        for (int i = modules.size() - 1; i >= 0; i--) {
            HudModule module = modules.get(i);
            int x = module.scaledX(field_22789) - 4;
            int y = module.scaledY(field_22790) - 4;
            int w = Math.round(module.width * module.getScale()) + 8;
            int h = Math.round(module.height * module.getScale()) + 8;
            if (DrawUtil.isInside(mouseX, mouseY, x, y, w, h)) return module;
        }
        return null;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean consumed) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        HudModule module = moduleAt(mouseX, mouseY);
        if (module != null) {
            int x = module.scaledX(field_22789);
            int y = module.scaledY(field_22790);
            int w = Math.round(module.width * module.getScale());
            // The disable dot is tested first, then the settings dot, then a drag starts. Both
            // dots only see points that moduleAt already found inside the padded box, so a click 5
            // px straight above a corner never reaches them.
            if (Math.hypot(mouseX - (x + w), mouseY - y) <= 5) {
                module.setEnabled(false);  // right corner dot = disable
                return true;
            }
            if (Math.hypot(mouseX - x, mouseY - y) <= 5 || event.method_74245() == 1) {
                openSettings(module);      // left corner dot or right-click = settings
                return true;
            }
            selectedModule = module;
            // A module at x = 100 grabbed at mouse x 130 gets offset 30, so later drags place it
            // at the cursor minus 30.
            dragOffsetX = mouseX - x;
            dragOffsetY = mouseY - y;
            return true;
        }
        // Mod Menu button
        if (DrawUtil.isInside(mouseX, mouseY, field_22789 / 2 - 50, field_22790 / 2 - 10, 100, 20)) {
            Settings.save();
            // When parentScreen is a ModMenuScreen or a ScreenFactory, null is handed to
            // modsScreen instead of it.
            field_22787.method_1507(ScreenFactory.modsScreen(parentScreen instanceof ModMenuScreen || parentScreen instanceof ScreenFactory ? null : parentScreen));
            return true;
        }
        return super.method_25402(event, consumed);
    }

    /**
     * Saves first, installs a new ModMenuScreen without a parent, then calls showMod once it is
     * the current screen.
     */
    private void openSettings(HudModule module) {
        Settings.save();
        ModMenuScreen menu = new ModMenuScreen(null);
        field_22787.method_1507(menu);
        menu.showMod(module);
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        // Drags that did not start on a module are not consumed.
        if (selectedModule == null) return false;
        int w = Math.round(selectedModule.width  * selectedModule.getScale());
        int h = Math.round(selectedModule.height * selectedModule.getScale());
        double targetX = event.comp_4798() - dragOffsetX;
        double targetY = event.comp_4799() - dragOffsetY;
        snapGuideX = null;
        snapGuideY = null;

        // Snapping runs only with the hudSnapping option on and neither shift key held; holding
        // shift gives free placement.
        if (ModuleManager.getModule(ClientSettings.class).hudSnapping.isEnabled() && !isShiftHeld()) {
            // Screen candidates are the left edge, right edge and horizontal centre. The loop does
            // not stop at a hit, so a later candidate in range overrides an earlier one. With
            // width 400, w 100 and targetX 152, the module snaps to 150 with the guide at 200.
            int[] valuesX = {0, field_22789 - w, field_22789 / 2 - w / 2};
            int[] guidesX = {0, field_22789 - 1, field_22789 / 2};
            for (int i = 0; i < valuesX.length; i++) {
                if (Math.abs(targetX - valuesX[i]) < SNAP_THRESHOLD) {
                    targetX = valuesX[i];
                    snapGuideX = guidesX[i];
                }
            }
            int[] valuesY = {0, field_22790 - h, field_22790 / 2 - h / 2};
            int[] guidesY = {0, field_22790 - 1, field_22790 / 2};
            for (int i = 0; i < valuesY.length; i++) {
                if (Math.abs(targetY - valuesY[i]) < SNAP_THRESHOLD) {
                    targetY = valuesY[i];
                    snapGuideY = guidesY[i];
                }
            }
            // Snap to other elements' edges
            for (HudModule other : visibleModules()) {
                if (other == selectedModule) continue;
                int ox = other.scaledX(field_22789);
                int oy = other.scaledY(field_22790);
                int ow = Math.round(other.width * other.getScale());
                int oh = Math.round(other.height * other.getScale());
                // Neighbour snapping only fills an axis not already snapped, and the first
                // neighbour and candidate in range win. The pairs are target position and guide
                // column: align left edges, align right edges, sit just right of the neighbour,
                // sit just left of it.
                int[][] xCandidates = {
                        {ox, ox},
                        {ox + ow - w, ox + ow},
                        {ox + ow, ox + ow},
                        {ox - w, ox}
                };
                for (int[] c : xCandidates) {
                    if (snapGuideX != null) break;
                    if (Math.abs(targetX - c[0]) < SNAP_THRESHOLD) { targetX = c[0]; snapGuideX = c[1]; }
                }
                // Vertical candidates mirror the horizontal ones but leave a 1 px gap when
                // stacking below or above, while the guide stays on the neighbour's edge.
                int[][] yCandidates = {
                        {oy, oy},
                        {oy + oh - h, oy + oh},
                        {oy + oh + 1, oy + oh},
                        {oy - h - 1, oy}
                };
                for (int[] c : yCandidates) {
                    if (snapGuideY != null) break;
                    if (Math.abs(targetY - c[0]) < SNAP_THRESHOLD) { targetY = c[0]; snapGuideY = c[1]; }
                }
            }
        }

        // Clamping runs after snapping and overrides it; Math.max(0, ...) keeps the upper bound
        // from going negative when the module is larger than the screen.
        targetX = class_3532.method_15350(targetX, 0, Math.max(0, field_22789 - w));
        targetY = class_3532.method_15350(targetY, 0, Math.max(0, field_22790 - h));
        // Stored as fractions: targetX 150 on a 400 px wide screen becomes 0.375.
        selectedModule.relativeX = targetX / field_22789;
        selectedModule.relativeY = targetY / field_22790;
        return true;
    }

    private static boolean isShiftHeld() {
        class_1041 window = class_310.method_1551().method_22683();
        // 340 / 344: left and right shift
        return class_3675.method_15987(window, 340) || class_3675.method_15987(window, 344);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Ending the drag also clears both guides, so rendering stops drawing them.
        selectedModule = null;
        snapGuideX = null;
        snapGuideY = null;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        HudModule module = moduleAt(mouseX, mouseY);
        if (module != null) {
            // Each scroll unit changes the scale by 0.05, so one notch up from 1.0 gives 1.05;
            // only a module under the cursor reacts.
            module.scaleSetting.setValue(module.scaleSetting.getValue() + scrollY * 0.05);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // The configured menu key saves and opens the mods screen with no parent rather than
        // returning to parentScreen.
        if (event.comp_4795() == ModuleManager.getModule(ClientSettings.class).menuKey.getValue()) {
            Settings.save();
            field_22787.method_1507(ScreenFactory.modsScreen(null));
            return true;
        }
        return super.method_25404(event);
    }
}
