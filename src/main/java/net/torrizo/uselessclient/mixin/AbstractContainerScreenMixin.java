/*
 * Extends class_465 screens with a search box drawn above the top-right of the container area,
 * plus two other features. The search state lives on InventoryModule: searchQuery holds the text
 * and searchDirty works as the box's focus flag. Clicks set or clear focus, Ctrl+F focuses, key
 * presses edit or unfocus, typed characters append, and each slot draw outlines matches or darkens
 * other slots. Separately, one click type is blocked on locked player-inventory slots, and scrolls
 * are offered to ScrollState first.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.torrizo.uselessclient.modules.DrawUtil;
import net.torrizo.uselessclient.modules.DropPreventionModule;
import net.torrizo.uselessclient.modules.InventoryModule;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.ScrollState;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class AbstractContainerScreenMixin extends class_437 {
    @Shadow
    protected int field_2776;
    @Shadow
    protected int field_2800;
    @Shadow
    protected int field_2792;

    protected AbstractContainerScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Returns null unless the module exists, is active and has searchBar on, so every search hook
     * becomes a no-op otherwise; the drop guard and scroll hook do not go through it.
     */
    private static InventoryModule useless$mod() {
        InventoryModule module = ModuleManager.getModule(InventoryModule.class);
        return module != null && module.isActive() && module.searchBar.getValue() ? module : null;
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void useless$reset(CallbackInfo ci) {
        InventoryModule module = useless$mod();
        if (module != null && module.resetSearchBetweenScreens.getValue()) {
            module.searchQuery = "";
            module.searchDirty = false;
        }
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void useless$searchBox(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        InventoryModule module = useless$mod();
        if (module == null) {
            return;
        }
        // Right-aligns a box at most 120 pixels wide over the container, 16 pixels above its top.
        // With field_2776 = 100 and field_2792 = 176, the width is 120 and x is 156.
        int width = Math.min(this.field_2792, 120);
        int x = this.field_2776 + this.field_2792 - width;
        int y = this.field_2800 - 16;
        DrawUtil.fillRoundedRect(context, x, y, width, 14, 3, module.searchDirty ? -534765528 : -1072689132);
        // The placeholder shows only when the query is empty and the box is unfocused. While
        // focused, an underscore is appended on alternate 500 ms intervals.
        String text = module.searchQuery.isEmpty() && !module.searchDirty
                ? "Search (Ctrl+F)"
                : module.searchQuery + (module.searchDirty && System.currentTimeMillis() / 500 % 2 == 0 ? "_" : "");
        // Text is trimmed with method_27523 to the box width minus 8, leaving 4 pixels of padding
        // on each side.
        context.method_51433(this.field_22793, this.field_22793.method_27523(text, width - 8), x + 4, y + 3,
                module.searchQuery.isEmpty() && !module.searchDirty ? -10590343 : -657413, false);
    }

    @Inject(method = "method_2385", at = @At("TAIL"))
    private void useless$dimSlot(class_332 context, class_1735 slot, int mouseX, int mouseY, CallbackInfo ci) {
        InventoryModule module = useless$mod();
        // A blank query, including whitespace only, leaves slots unmarked.
        if (module == null || module.searchQuery.isBlank()) {
            return;
        }
        // Empty stacks never count as matches. A match gets an 18-pixel border one pixel outside
        // the slot; other slots get their 16-pixel area filled.
        boolean match = module.matchesSearch(slot.method_7677()) && !slot.method_7677().method_7960();
        if (match) {
            DrawUtil.drawBorder(context, slot.field_7873 - 1, slot.field_7872 - 1, 18, 18, module.searchHighlight.getValue());
        } else {
            context.method_25294(slot.field_7873, slot.field_7872, slot.field_7873 + 16, slot.field_7872 + 16, 0xB0000000);
        }
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void useless$focus(class_11909 event, boolean captured, CallbackInfoReturnable<Boolean> cir) {
        InventoryModule module = useless$mod();
        if (module == null) {
            return;
        }
        int width = Math.min(this.field_2792, 120);
        // The hit test must use the same geometry as useless$searchBox, or clicks and the drawn
        // box will disagree.
        boolean hit = DrawUtil.isInside(event.comp_4798(), event.comp_4799(), this.field_2776 + this.field_2792 - width, this.field_2800 - 16, width, 14);
        // Any click reassigns focus, so clicking elsewhere unfocuses the box while still letting
        // the click through.
        module.searchDirty = hit;
        if (hit) {
            // A click with button 1 on the box also clears the query.
            if (event.method_74245() == 1) {
                module.searchQuery = "";
            }
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void useless$keys(class_11908 event, CallbackInfoReturnable<Boolean> cir) {
        InventoryModule module = useless$mod();
        if (module == null) {
            return;
        }
        // Ctrl+F focuses the box and is consumed even when the box is already focused.
        if (event.comp_4795() == GLFW.GLFW_KEY_F && (event.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0) {
            module.searchDirty = true;
            cir.setReturnValue(true);
            return;
        }
        // When unfocused, keys fall through to the screen's own handling.
        if (!module.searchDirty) {
            return;
        }
        if (event.comp_4795() == GLFW.GLFW_KEY_BACKSPACE && !module.searchQuery.isEmpty()) {
            module.searchQuery = module.searchQuery.substring(0, module.searchQuery.length() - 1);
        } else if (event.comp_4795() == GLFW.GLFW_KEY_ESCAPE || event.comp_4795() == GLFW.GLFW_KEY_ENTER) {
            module.searchDirty = false;
        }
        // While focused, every key is consumed, including ones the screen would otherwise act on.
        cir.setReturnValue(true);
    }

    @Inject(method = "method_2383", at = @At("HEAD"), cancellable = true)
    private void useless$noThrow(class_1735 slot, int slotId, int button, class_1713 clickType, CallbackInfo ci) {
        DropPreventionModule guard = ModuleManager.getModule(DropPreventionModule.class);
        // Only clicks of type field_7795 on a slot whose field_7871 is a class_1661 and whose
        // method_34266 index isSlotLocked reports are cancelled. The module's active state is not
        // checked here.
        if (guard != null && clickType == class_1713.field_7795 && slot != null && slot.field_7871 instanceof class_1661 && guard.isSlotLocked(slot.method_34266())) {
            ci.cancel();
        }
    }

    /**
     * Typed characters go to the query only while the box is focused; otherwise they pass to the
     * superclass.
     */
    @Override
    public boolean method_25400(class_11905 event) {
        InventoryModule module = useless$mod();
        if (module != null && module.searchDirty) {
            // Appending stops once the query reaches 32 characters, but the character is still
            // consumed.
            if (module.searchQuery.length() < 32) {
                module.searchQuery += Character.toString(event.comp_4793());
            }
            return true;
        }
        return super.method_25400(event);
    }

    @Inject(method = "method_25401", at = @At("HEAD"), cancellable = true)
    private void useless$tooltipScroll(double mouseX, double mouseY, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        // The scroll is consumed only when ScrollState.handleScroll returns true.
        if (ScrollState.handleScroll(deltaY)) {
            cir.setReturnValue(true);
        }
    }
}
