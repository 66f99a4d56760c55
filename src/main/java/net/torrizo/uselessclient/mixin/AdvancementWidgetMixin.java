/*
 * After class_456.method_2331 draws, lists the criteria from field_2714's method_731 beneath the
 * widget in a dark box. The list is headed by a count, and rows are limited by the module's
 * linesSetting, with a "+N more" row for the rest. It does nothing when the module is missing or
 * inactive, when field_2714 is null or method_740 is true, or when there are no criteria.
 */
package net.torrizo.uselessclient.mixin;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_167;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_456;
import net.torrizo.uselessclient.modules.CustomAdvancementsModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_456.class)
public class AdvancementWidgetMixin {
    @Shadow
    private @Nullable class_167 field_2714;

    @Inject(method = "method_2331", at = @At("TAIL"))
    private void useless$requirements(class_332 context, int mouseX, int mouseY, float delta, int x, int y, CallbackInfo ci) {
        CustomAdvancementsModule module = ModuleManager.getModule(CustomAdvancementsModule.class);
        if (module == null || !module.isActive() || this.field_2714 == null || this.field_2714.method_740()) {
            return;
        }
        List<String> reqs = new ArrayList<>();
        for (String criterion : this.field_2714.method_731()) {
            // Removes "minecraft:" wherever it occurs and turns underscores into spaces, so
            // "minecraft:some_name" becomes "some name".
            reqs.add(criterion.replace("minecraft:", "").replace('_', ' '));
        }
        if (reqs.isEmpty()) {
            return;
        }
        class_327 font = class_310.method_1551().field_1772;
        int maxLines = module.linesSetting.getIntValue();
        int ty = y + 12;
        int maxWidth = 0;
        for (int i = 0; i < Math.min(maxLines, reqs.size()); i++) {
            maxWidth = Math.max(maxWidth, font.method_1727("\u2022 " + reqs.get(i)));
        }
        // One header row, up to maxLines rows, and one overflow row if needed. With maxLines 5 and
        // 8 criteria, the height is 10 + 50 + 10 = 70.
        int h = 10 + Math.min(maxLines, reqs.size()) * 10 + (reqs.size() > maxLines ? 10 : 0);
        // Width covers the wider of the header and the longest shown bullet, plus 6 pixels beyond
        // the 3-pixel text inset.
        context.method_25294(x + 8, ty - 2, x + 14 + Math.max(maxWidth, font.method_1727("Missing (" + reqs.size() + "):")), ty + h + 2, -535818220);
        context.method_51433(font, "Missing (" + reqs.size() + "):", x + 11, ty, -13664778, false);
        for (int i = 0; i < Math.min(maxLines, reqs.size()); i++) {
            context.method_51433(font, "\u2022 " + reqs.get(i), x + 11, ty + 10 + i * 10, 0xFFCCCCCC, false);
        }
        if (reqs.size() > maxLines) {
            // Placed at the row just after the last shown bullet; with 8 criteria and maxLines 5
            // it reads "+3 more".
            context.method_51433(font, "+" + (reqs.size() - maxLines) + " more", x + 11, ty + 10 + maxLines * 10, 0xFF888888, false);
        }
    }
}
