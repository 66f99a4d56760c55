/*
 * Shows brief full-screen post effects when combat events happen. The constructor registers a
 * CombatTracker listener. While the module is active and the toggle for that event is on, the
 * listener calls playEffect, which applies the cooldown, records the start time and may play a
 * sound. getPostEffect is polled separately. It turns the time since lastEffectTime and the chosen
 * style into an effect identifier, or returns null once the duration has passed. The two time
 * fields are the only state these paths share.
 */
package net.torrizo.uselessclient.modules;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3417;

import org.jspecify.annotations.Nullable;

public class ImpactFrames extends Module {
    private final BooleanSetting critSetting = addBooleanSetting("crit", "On Critical Hit", true);
    private final BooleanSetting killSetting = addBooleanSetting("kill", "On Kill", true);
    private final BooleanSetting totemSetting = addBooleanSetting("totem", "On Enemy Totem Pop", true);
    private final BooleanSetting maceSetting = addBooleanSetting("mace", "On Mace Smash", true);
    private final BooleanSetting shieldSetting = addBooleanSetting("shield", "On Shield Break", true);
    private final BooleanSetting hitSetting = addBooleanSetting("hit", "On Every Full Hit", false);

    private final ChoiceSetting frameStyle = addModeSetting("style", "Style", "Invert + Manga", new String[]{"Invert + Manga", "Manga", "Invert", "Red"});
    private final SliderSetting duration = addDoubleSettingWithTooltip("duration", "Duration", 110.0, 40.0, 400.0, 10.0, "ms");
    private final SliderSetting cooldown = addDoubleSettingWithTooltip("cooldown", "Cooldown", 0.5, 0.0, 3.0, 0.1, "s");
    private final BooleanSetting impactSound = addBooleanSetting("sound", "Impact Sound", true);

    /**
     * Start of the visible effect in epoch milliseconds, or -1 when none is showing; getPostEffect
     * resets it when the effect ends.
     */
    private long lastEffectTime = -1L;
    /**
     * Start of the latest effect, used for the cooldown; unlike lastEffectTime, nothing here
     * resets it.
     */
    private long lastCooldownStart = -1L;

    public ImpactFrames() {
        super("impactframes", "Impact Frames", "Comic-style impact frames on crits, kills, totem pops, mace smashes and shield breaks", () -> class_1802.field_49814, Category.VISUAL, new Category[]{Category.PVP});
        this.hidden = true;

        // The listener is registered once per instance and checks isActive itself, so disabling
        // the module silences it without removing it.
        CombatTracker.addListener((BiConsumer<CombatTracker.CombatEvent, class_1297>) (event, entity) -> {
            if (this.isActive() && this.isTriggerEnabled(event)) {
                this.playEffect(event);
            }
        });
    }

    private boolean isTriggerEnabled(CombatTracker.CombatEvent event) {
        return switch (event) {
            case CRIT -> this.critSetting.getValue();
            case KILL -> this.killSetting.getValue();
            case TOTEM -> this.totemSetting.getValue();
            case MACE -> this.maceSetting.getValue();
            case SHIELD_BREAK -> this.shieldSetting.getValue();
            case HIT -> this.hitSetting.getValue();
            // Any other event value leaves the effect off.
            default -> false;
        };
    }

    private void playEffect(CombatTracker.CombatEvent event) {
        long now = System.currentTimeMillis();
        // Kills, totem pops and mace smashes skip the cooldown and also get the heavier sound
        // below.
        boolean bypassCooldown = event == CombatTracker.CombatEvent.KILL || event == CombatTracker.CombatEvent.TOTEM || event == CombatTracker.CombatEvent.MACE;

        // The cooldown is in seconds and is compared in ms: 0.5 means 500 ms. lastCooldownStart above
        // 0 means an earlier effect exists, so the first effect always plays.
        if (!bypassCooldown && this.lastCooldownStart > 0L && (now - this.lastCooldownStart) < this.cooldown.getValue().doubleValue() * 1000.0) {
            return;
        }

        this.lastEffectTime = now;
        // Events that skip the cooldown still restart it, so a crit within the cooldown after a
        // kill is dropped.
        this.lastCooldownStart = now;

        // Without field_1724 the sound is skipped, but the visual effect is still recorded.
        if (this.impactSound.getValue() && this.client.field_1724 != null) {
            boolean heavy = bypassCooldown;

            // Volume is 0.7; pitch is 0.55 for heavy events and 0.75 otherwise, so heavy hits
            // sound lower.
            this.client.field_1724.method_5783(
                heavy ? class_3417.field_14840 : class_3417.field_15016,
                0.7F,
                heavy ? 0.55F : 0.75F
            );
        }
    }

    @Nullable
    public class_2960 getPostEffect() {
        if (this.lastEffectTime < 0L) {
            return null;
        }

        long now = System.currentTimeMillis();
        long elapsed = now - this.lastEffectTime;
        double spanMs = this.duration.getValue().doubleValue();

        // With the default 110 ms duration, a call at 120 ms ends the effect and clears the state,
        // so later calls return null right away until the next effect.
        if (elapsed > spanMs) {
            this.lastEffectTime = -1L;
            return null;
        }

        // Style index to stage: Invert + Manga gives stage 1 (the same as Invert) for the first
        // half of the duration and stage 0 (the same as Manga) after, switching at 55 ms with 110
        // ms; Red and any other index give stage 2.
        int stage = switch (this.frameStyle.getIndex()) {
            case 0 -> elapsed < spanMs / 2.0 ? 1 : 0;
            case 1 -> 0;
            case 2 -> 1;
            default -> 2;
        };

        // Identifier with namespace uselessclient and path impact_ followed by the stage, e.g.
        // impact_2 for Red.
        return class_2960.method_60655("uselessclient", "impact_" + stage);
    }
}
