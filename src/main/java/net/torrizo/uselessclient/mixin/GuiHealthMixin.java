/*
 * Hooks the in-game HUD class to replace or decorate its health, armor, hunger and scoreboard
 * drawing. Each hook first looks up its module in ModuleManager and does nothing unless that
 * module exists and is active. While the hearts module is active, the heart method is cancelled at
 * its head and redrawn here: containers, the first 20 HP, then extra 20-HP rows overdrawn on the
 * same ten slots in palette tints, then absorption. Otherwise only the tail hook runs and adds the
 * food heal preview. Hunger drawing gets an exhaustion underlay before it, recolored sprites
 * during it, and food and saturation previews after it.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4174;
import net.minecraft.class_9020;
import net.minecraft.class_9022;
import net.minecraft.class_9848;
import net.torrizo.uselessclient.modules.ArmorBar;
import net.torrizo.uselessclient.modules.HeartsModule;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.SaturationModule;
import net.torrizo.uselessclient.modules.ScoreboardModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Health bar that stacks health past 20 HP as new rows of hearts, tinted from a
 * row-by-row color palette. Also draws the food heal preview, the hunger and
 * saturation overlays, the armor readout and the scoreboard score hiding.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class GuiHealthMixin {

    /**
     * Drawn through the color-multiplied blit in useless$tinted and useless$healthGain, so the
     * visible tint comes from the ARGB argument and not from the texture alone.
     */
    @Unique
    private static final class_2960 HEART_FULL =
            class_2960.method_60655("uselessclient", "textures/gui/heart_full.png");
    @Unique
    private static final class_2960 HEART_HALF =
            class_2960.method_60655("uselessclient", "textures/gui/heart_half.png");

    /**
     * Builds a sprite id with path hud/heart/<name>; callers join status, hardcore and size parts,
     * e.g. "poisoned_hardcore_half".
     */
    @Unique
    private static class_2960 useless$sprite(String name) {
        return class_2960.method_60656("hud/heart/" + name);
    }

    // ── Draw the health-bar hearts ──────────────────────────────────────────
    @Inject(method = "method_37298", at = @At("HEAD"), cancellable = true)
    private void useless$singleRow(class_332 graphics, class_1657 player, int x, int y, int rowOffset,
                                   int yOffset, float maxHealth, int health, int lastHealth,
                                   int absorption, boolean blink, CallbackInfo ci) {
        // Returning before ci.cancel() leaves the original heart drawing intact; its TAIL hook
        // then adds only the heal preview.
        HeartsModule hearts = ModuleManager.getModule(HeartsModule.class);
        if (hearts == null || !hearts.isActive()) return;
        // Cancelling skips the rest of the original method, including the point where the TAIL
        // hook runs, so the heal preview is called explicitly at the end.
        ci.cancel();

        boolean hardcore = player.method_73183().method_8401().method_152();
        String statusPrefix = "";
        // Only the first match applies, checked in the order withered, poisoned, frozen; a
        // non-empty prefix also turns off the color override below.
        if (hearts.exposeStatusEffectColor.getValue()) {
            if (player.method_6059(class_1294.field_5920)) statusPrefix = "withered_";
            else if (player.method_6059(class_1294.field_5899)) statusPrefix = "poisoned_";
            else if (player.method_32314()) statusPrefix = "frozen_";
        }
        String hc = hardcore ? "hardcore_" : "";
        // Container count follows half the max health, capped at 20 HP and at ten columns:
        // maxHealth 12 gives 6 containers, and maxHealth 40 gives 10.
        int healthCols = Math.min(10, class_3532.method_15384(Math.min(maxHealth, 20F) / 2.0));
        // Absorption gets its own row above the bar only when there is some absorption and the
        // same-bar option is off.
        boolean absorbingAsRow = absorption > 0 && !hearts.sameBarAbsorption.getValue();

        // Containers.
        for (int i = 0; i < healthCols; i++) {
            int cx = x + i * 8;
            // The heart whose index equals yOffset is raised 2 px; the container, base and
            // extra-row loops all apply this, so those layers stay aligned.
            int cy = y + (i == yOffset ? -2 : 0);
            graphics.method_52706(class_10799.field_56883,
                    useless$sprite(hardcore ? "container_hardcore" : "container"),
                    cx, cy, 9, 9);
        }

        // First 20 HP — with an optional tint override.
        int drawHealth = Math.min(health, 20);
        // Each heart covers 2 HP: health 7 draws i = 0..3, and heart 3 is half because 3*2+1 == 7.
        for (int i = 0; i * 2 < drawHealth; i++) {
            boolean half = i * 2 + 1 == drawHealth;
            int cx = x + i * 8;
            int cy = y + (i == yOffset ? -2 : 0);
            // The override tint is used only without a status prefix, so status hearts keep their
            // own sprites.
            if (hearts.overrideDefaultColor.getValue() && statusPrefix.isEmpty()) {
                useless$tinted(graphics, cx, cy, half,
                        hearts.overrideColor.getValue(), hearts.shinePixel.getValue());
            } else {
                graphics.method_52706(class_10799.field_56883,
                        useless$sprite(statusPrefix + hc + (half ? "half" : "full")),
                        cx, cy, 9, 9);
            }
        }

        // Extra rows past 20 HP, each tinted by the palette (index = row-1).
        for (int row = 1; health > row * 20; row++) {
            int rowHp = Math.min(health - row * 20, 20);
            // The row index is clamped to the palette's last entry, so rows beyond the palette
            // reuse its final color.
            int color = HeartsModule.heartColorPalette[Math.min(row - 1,
                    HeartsModule.heartColorPalette.length - 1)];
            for (int i = 0; i * 2 < rowHp; i++) {
                int cx = x + i * 8;
                int cy = y + (i == yOffset ? -2 : 0);
                useless$tinted(graphics, cx, cy, i * 2 + 1 == rowHp, color, hearts.shinePixel.getValue());
            }
        }

        // Absorption.
        if (absorption > 0) {
            // One icon is drawn per 2 absorption; the last icon is half when absorption is odd.
            int absRows = class_3532.method_15384(absorption / 2.0);
            // On its own row, absorption starts at column 0. On the same bar, it starts after the
            // hearts for the first 20 HP, capped at column 10.
            int absStart = absorbingAsRow ? 0 : Math.min(class_3532.method_15384(Math.min(health, 20) / 2.0), 10);
            for (int i = 0; i < absRows; i++) {
                // Wrapping with % 10 keeps icons inside ten columns. Health 16 on the same bar
                // starts at column 8, so the third absorption icon wraps to column 0 over the
                // first heart.
                int col = (absStart + i) % 10;
                // The separate row sits 10 px above the hearts, matching the 10 px armor row
                // height set in useless$armorRowHeight.
                int by = absorbingAsRow ? y - 10 : y;
                boolean half = i == absRows - 1 && absorption % 2 == 1;
                // The container loop above covers only the health row, so the separate absorption
                // row draws its own containers underneath.
                if (absorbingAsRow) {
                    graphics.method_52706(class_10799.field_56883,
                            useless$sprite(hardcore ? "container_hardcore" : "container"),
                            x + col * 8, by, 9, 9);
                }
                graphics.method_52706(class_10799.field_56883,
                        useless$sprite("absorbing_" + hc + (half ? "half" : "full")),
                        x + col * 8, by, 9, 9);
            }
        }

        // rowOffset is 0 because every heart row in this path is drawn at the same y.
        useless$healthGain(graphics, player, x, y, 0);
    }

    @Unique
    private static void useless$tinted(class_332 g, int cx, int cy, boolean half, int color, boolean shine) {
        // Blits the whole 9x9 texture into a 9x9 box at (cx, cy), multiplied by the ARGB color;
        // the shine option fills one white pixel 2 px in from the top-left.
        g.method_25291(class_10799.field_56883,
                half ? HEART_HALF : HEART_FULL, cx, cy, 0F, 0F, 9, 9, 9, 9, color);
        if (shine) g.method_25294(cx + 2, cy + 2, cx + 3, cy + 3, 0xFFFFFFFF);
    }

    /**
     * This runs only when the original method reaches its end, that is, when the hearts module did
     * not cancel it, so the preview is drawn once on either path.
     */
    @Inject(method = "method_37298", at = @At("TAIL"))
    private void useless$gainVanilla(class_332 graphics, class_1657 player, int x, int y, int rowOffset,
                                     int yOffset, float maxHealth, int health, int lastHealth,
                                     int absorption, boolean blink, CallbackInfo ci) {
        useless$healthGain(graphics, player, x, y, rowOffset);
    }

    /** Draws tinted hearts previewing the health the held food would restore. */
    @Unique
    private static void useless$healthGain(class_332 graphics, class_1657 player, int x, int y, int rowOffset) {
        SaturationModule sat = ModuleManager.getModule(SaturationModule.class);
        // The preview needs the saturation module active and its health-gain option on; a null
        // food lookup also stops it.
        if (sat == null || !sat.isActive() || !sat.healthGainOverlay.getValue()) return;
        class_4174 eaten = SaturationModule.getFoodProperties(player);
        if (eaten == null) return;

        int health = class_3532.method_15386(player.method_6032());
        int healAmount = Math.round(sat.getHealableAmount(player, eaten));
        // A rounded heal amount of zero or less draws nothing.
        if (healAmount <= 0) return;

        int rgb = sat.healthGainColor.getValue();
        // Packs the option's RGB with the pulsing alpha, so the preview fades with the module's
        // pulse: a pulse of 0.5 gives alpha 127.
        int color = class_9848.method_61324((int) (sat.getPulseAlpha() * 255F),
                (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
        // The preview is capped at max health and starts from health rounded down to even, so a
        // current half heart is redrawn whole. Health 7 with 4 healed gives end 11, drawing hearts
        // 3, 4 and 5, with heart 5 half.
        int end = Math.min(health + healAmount, (int) player.method_6063());
        for (int startHp = health / 2 * 2; startHp < end; startHp += 2) {
            int i = startHp / 2;
            boolean half = startHp + 1 >= end && (end - startHp) == 1;
            // Hearts past ten move up by rowOffset per row; the cancelled path passes 0, so there
            // they overlap on one line.
            int row = i / 10;
            int cx = x + (i % 10) * 8;
            graphics.method_25291(class_10799.field_56883,
                    half ? HEART_HALF : HEART_FULL, cx, y - row * rowOffset,
                    0F, 0F, 9, 9, 9, 9, color);
        }
    }

    /**
     * Armor row: 1 normally, 2 rows when absorption is also drawn on its own row, so
     * the armor bar doesn't overlap the absorption hearts.
     */
    @ModifyArg(method = "method_1760",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_329;method_58478(Lnet/minecraft/class_332;Lnet/minecraft/class_1657;IIII)V"),
            index = 3)
    private int useless$armorRows(int armorRows) {
        HeartsModule hearts = ModuleManager.getModule(HeartsModule.class);
        if (hearts == null || !hearts.isActive()) return armorRows;
        // The argument hook has no player parameter, so it reads the client's current player; a
        // null player counts as no absorption.
        class_1657 player = class_310.method_1551().field_1724;
        boolean offsetAbsorb = player != null && player.method_6067() > 0 && !hearts.sameBarAbsorption.getValue();
        // While the module is active, the original count is ignored and replaced by 1 or 2.
        return offsetAbsorb ? 2 : 1;
    }

    /** Vertical pixel offset per armor row while the hearts module is active. */
    @ModifyArg(method = "method_1760",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_329;method_58478(Lnet/minecraft/class_332;Lnet/minecraft/class_1657;IIII)V"),
            index = 4)
    private int useless$armorRowHeight(int dist) {
        // The fixed 10 px spacing pairs with the 1- or 2-row count from useless$armorRows.
        return ModuleManager.isModuleActive(HeartsModule.class) ? 10 : dist;
    }

    /** Draws the armor bar module's readout above the vanilla armor row. */
    @Inject(method = "method_58478", at = @At("TAIL"))
    private static void useless$armorValue(class_332 graphics, class_1657 player,
                                           int x, int rows, int rowDist, int y, CallbackInfo ci) {
        ArmorBar bar = ModuleManager.getModule(ArmorBar.class);
        int armor = player.method_6096();
        // Zero or negative armor draws nothing, even with the module active.
        if (bar == null || !bar.isActive() || armor <= 0) return;
        // The position argument is moved left by (rows - 1) * rowDist + 10: with 2 rows of 10 px
        // it becomes x - 20.
        bar.renderArmorBar(graphics, player, y, x - (rows - 1) * rowDist - 10);
    }

    // ── Hunger: exhaustion underlay, food preview, saturation ───────────────
    @Inject(method = "method_58477", at = @At("HEAD"))
    private void useless$exhaustionUnderlay(class_332 graphics, class_1657 player, int top, int right,
                                            CallbackInfo ci) {
        SaturationModule sat = ModuleManager.getModule(SaturationModule.class);
        if (sat == null || !sat.isActive() || !sat.exhaustionUnderlay.getValue()) return;
        // Width grows with exhaustion up to 81 px and is full at 4. Exhaustion 1 gives
        // round(20.25) = 20 px, extending left from right.
        int width = Math.round(81F * Math.min(1F, SaturationModule.getExhaustion(player) / 4F));
        // Filled at HEAD, so the hunger icons painted afterwards sit on top of it.
        graphics.method_25294(right - width, top, right, top + 9, sat.exhaustionColor.getValue());
    }

    @Inject(method = "method_58477", at = @At("TAIL"))
    private void useless$saturation(class_332 graphics, class_1657 player, int top, int right,
                                    CallbackInfo ci) {
        SaturationModule sat = ModuleManager.getModule(SaturationModule.class);
        if (sat == null || !sat.isActive()) return;
        class_1702 food = player.method_7344();
        // Food is looked up only when the gain overlay is on; a null here turns off both the
        // hunger preview and the saturation preview.
        class_4174 eaten = sat.gainOverlay.getValue() ? SaturationModule.getFoodProperties(player) : null;
        int hunger = food.method_7586();

        // Preview of the hunger points the held food would add.
        if (eaten != null) {
            // The preview total is capped at 20. Hunger 15 with food worth 4 gives 19, which draws
            // icons 7, 8 and 9 counted leftward from right, the last one half.
            int pHunger = Math.min(20, hunger + eaten.comp_2491());
            int hungerRgb = sat.hungerGainColor.getValue();
            int hungerColor = class_9848.method_61324((int) (sat.getPulseAlpha() * 255F),
                    (hungerRgb >> 16) & 0xFF, (hungerRgb >> 8) & 0xFF, hungerRgb & 0xFF);
            for (int i = hunger / 2 * 2; i < pHunger; i += 2) {
                int icon = i / 2;
                boolean half = (pHunger - i) == 1;
                graphics.method_52707(class_10799.field_56883,
                        class_2960.method_60656(half ? "hud/food_half" : "hud/food_full"),
                        right - icon * 8 - 9, top, 9, 9, hungerColor);
            }
        }

        if (!sat.showSaturation.getValue()) return;
        float real = food.method_7589();
        float pSat = real;
        int alpha = 255;
        if (eaten != null) {
            // Previewed saturation is capped by the previewed hunger; the pulse alpha applies only
            // to icons judged as added.
            pSat = Math.min(Math.min(20, hunger + eaten.comp_2491()),
                    real + eaten.comp_2492());
            alpha = (int) (sat.getPulseAlpha() * 255F);
        }

        int rgb = sat.saturationColor.getValue();
        // Each icon takes 2 saturation, up to ten icons. Because pSat drops by 2 per step, inside
        // the body it holds what remains from icon i onward.
        for (int i = 0; i < 10 && pSat > 0; pSat -= 2.0F, i++) {
            int icon = right - i * 8 - 9;
            // fraction is this icon's share over 2, from 0 to 1. Width is 7 px times that, at
            // least 1: a remaining 0.5 gives round(1.75) = 2 px.
            float fraction = Math.min(2.0F, pSat) / 2.0F;
            int width = Math.max(1, Math.round(7.0F * fraction));
            int color = rgb & 0xFFFFFF;
            // An icon counts as added when the preview exceeds the real value and the icon starts
            // at or past it. With real 3 and preview 7, icons 2 and 3 pulse, while icon 1 stays
            // opaque even though part of it is new.
            boolean added = eaten != null && pSat > real - i * 2 && i * 2 >= real;
            int a = (added ? alpha : 255) << 24;

            // The drumstick style uses the full raster only for a whole icon, otherwise the half
            // raster, and skips the outline.
            if (sat.saturationStyle.is("Drumsticks")) {
                useless$drumstick(graphics, fraction >= 1F ? DRUM_FULL : DRUM_HALF,
                        icon, top, color | a);
                continue;
            }
            // Bar style: an outline over the hunger icon whose width follows the
            // saturation; partial values render fractionally.
            graphics.method_25294(icon + 8 - width, top, icon + 8, top + 1, color | a);
            graphics.method_25294(icon + 8 - width, top + 8, icon + 8, top + 9, color | a);
            graphics.method_25294(icon + 8, top + 1, icon + 9, top + 8,
                    fraction >= 1F ? (color | a) : 0);
            graphics.method_25294(icon + 8 - width, top + 1, icon + 9 - width, top + 8, color | a);
        }
    }

    // 9x9 drumstick rasters; '#' marks a drawn pixel.
    private static final String[] DRUM_FULL = {
            ".........", "..##.....", ".####....", ".#####...", "..####...",
            "...###...", "......#..", ".......#.", "........."};
    private static final String[] DRUM_HALF = {
            ".........", "...#.....", "..###....", "...###...", "...###...",
            "....##...", "......#..", ".......#.", "........."};

    /** Blits a rasterised drumstick as coalesced horizontal runs of its pixels. */
    private static void useless$drumstick(class_332 g, String[] art, int icon, int top, int argb) {
        for (int row = 0; row < art.length; row++) {
            String line = art[row];
            int runStart = -1;
            // Scanning one column past the end treats the line end as transparent, so a run that
            // touches the right edge is still flushed.
            for (int col = 0; col <= line.length(); col++) {
                boolean opaque = col < line.length() && line.charAt(col) == '#';
                // runStart -1 means no run is open. Each run becomes one 1 px tall fill, e.g.
                // "..##....." fills columns 2 up to 4, exclusive.
                if (opaque && runStart < 0) runStart = col;
                else if (!opaque && runStart >= 0) {
                    g.method_25294(icon + runStart, top + row, icon + col, top + row + 1, argb);
                    runStart = -1;
                }
            }
        }
    }

    // ── Scoreboard score hiding & hunger bar color ──────────────────────────
    @ModifyExpressionValue(method = "method_1757",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_266;method_55380(Lnet/minecraft/class_9022;)Lnet/minecraft/class_9022;"))
    private class_9022 useless$hideScores(class_9022 original) {
        ScoreboardModule scoreboard = ModuleManager.getModule(ScoreboardModule.class);
        // Only when the module is active with numbers hidden is the looked-up score format
        // replaced by class_9020.field_47557; the cast through Object lets it be returned as
        // class_9022.
        if (scoreboard != null && scoreboard.isActive() && !scoreboard.showNumbers.getValue()) {
            return (class_9022) (Object) class_9020.field_47557;
        }
        return original;
    }

    @WrapOperation(method = "method_58477",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V"))
    private void useless$hungerColor(class_332 graphics, RenderPipeline pipeline, class_2960 sprite,
                                     int x, int y, int width, int height, Operation<Void> original) {
        SaturationModule sat = ModuleManager.getModule(SaturationModule.class);
        // Applies to every sprite blit in the hunger method whose path lacks "empty"; those are
        // redrawn through the colored blit with the option's color, and all others go through the
        // original call unchanged.
        if (sat != null && sat.isActive() && sat.customHunger.getValue()
                && !sprite.method_12832().contains("empty")) {
            graphics.method_52707(pipeline, sprite, x, y, width, height, sat.hungerColor.getValue());
        } else {
            original.call(graphics, pipeline, sprite, x, y, width, height);
        }
    }
}
