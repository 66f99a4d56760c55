/*
 * Adds toggle sprint and toggle sneak, a creative-flight speed boost, and a label showing the
 * current movement state. onTick flips the public sprinting and sneaking flags on key presses and
 * adjusts flight each tick. isSprinting and isSneaking expose those flags, but only while the
 * module is active. getActiveLabel picks the text for both isVisible and render. The module is
 * enabled by default with its background off.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_332;

public class ToggleSprintHud extends HudModule {
    public final BooleanSetting sprintToggle = addBooleanSetting("sprint", "Toggle Sprint", true);
    public final BooleanSetting sneakToggle = addBooleanSetting("sneak", "Toggle Sneak", false);
    private final BooleanSetting hideText = addBooleanSetting("hide_text", "Hide Text", false);

    private final TextSetting sprintToggledLabel = addKeySetting("t_sprint_toggled", "Sprinting Toggled", "Sprinting (Toggled)", 32);
    private final TextSetting sprintHeldLabel = addKeySetting("t_sprint_held", "Sprinting Held", "Sprinting (Key Held)", 32);
    private final TextSetting sprintVanillaLabel = addKeySetting("t_sprint_vanilla", "Sprinting Vanilla", "Sprinting (Vanilla)", 32);
    private final TextSetting sneakToggledLabel = addKeySetting("t_sneak_toggled", "Sneaking Toggled", "Sneaking (Toggled)", 32);
    private final TextSetting sneakHeldLabel = addKeySetting("t_sneak_held", "Sneaking Held", "Sneaking (Key Held)", 32);
    private final TextSetting flyingLabel = addKeySetting("t_flying", "Flying Text", "Flying", 32);

    private final BooleanSetting flyBoost = addBooleanSetting("fly_boost", "Toggle Boost (creative flight)", false);
    private final SliderSetting boostAmount = (SliderSetting) addDoubleSettingWithTooltip("fly_boost_amount", "Boost Amount", 2.0, 1.0, 5.0, 0.5, "x").visibleWhen(flyBoost::getValue);
    private final BooleanSetting blockSprintWhenFlying = addBooleanSetting("block_sprint_flying", "Block Sprint When Flying", false);

    /**
     * Toggle state, read through isSprinting and isSneaking. onDisable clears both flags.
     */
    public boolean sprinting;
    public boolean sneaking;

    public ToggleSprintHud() {
        super("toggle_sprint", "Toggle Sprint", "Toggle your sprint and sneak key", () -> class_1802.field_8153, 0.005, 0.19, Category.PVP);
        backgroundSetting.setValue(false);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    @Override
    protected void onDisable() {
        sprinting = false;
        sneaking = false;
    }

    @Override
    public void onTick() {
        // Does nothing while field_1755 is set, so presses are neither read nor flipped then.
        if (client.field_1755 != null) {
            return;
        }
        // Calls method_1436 until it returns false and flips once for each true, so two presses in
        // one tick cancel out. Presses are still drained when the toggle setting is off.
        while (client.field_1690.field_1867.method_1436()) {
            if (sprintToggle.getValue()) {
                sprinting = !sprinting;
            }
        }
        while (client.field_1690.field_1832.method_1436()) {
            if (sneakToggle.getValue()) {
                sneaking = !sneaking;
            }
        }
        // Turning a toggle setting off also clears its flag, so it can't stay latched on.
        if (!sprintToggle.getValue()) {
            sprinting = false;
        }
        if (!sneakToggle.getValue()) {
            sneaking = false;
        }

        // Flight adjustments run only while field_7479 is true, the same condition that selects
        // the "Flying" label.
        if (client.field_1724 != null && client.field_1724.method_31549().field_7479) {
            if (flyBoost.getValue() && client.field_1724.method_5624()) {
                class_243 velocity = client.field_1724.method_18798();
                // Small per-tick horizontal multiplier derived from the boost amount
                double factor = 1.0 + (boostAmount.getValue() - 1.0) * 0.05;
                client.field_1724.method_18800(velocity.field_1352 * factor, velocity.field_1351, velocity.field_1350 * factor);
            }
            if (blockSprintWhenFlying.getValue()) {
                // Calls method_5728(false) every flying tick.
                client.field_1724.method_5728(false);
            }
        }
    }

    public boolean isSprinting() {
        return isActive() && sprinting;
    }

    public boolean isSneaking() {
        return isActive() && sneaking;
    }

    @Override
    public boolean isVisible() {
        return !hideText.getValue() && getActiveLabel() != null;
    }

    /**
     * Priority is flying first, then method_5715, then method_5624. It returns null when none
     * apply, which hides the box through isVisible.
     */
    private String getActiveLabel() {
        if (client.field_1724 == null) {
            return null;
        }
        if (client.field_1724.method_31549().field_7479) {
            return flyingLabel.getValue();
        }
        if (client.field_1724.method_5715()) {
            return sneaking ? sneakToggledLabel.getValue() : sneakHeldLabel.getValue();
        }
        if (client.field_1724.method_5624()) {
            if (sprinting) {
                return sprintToggledLabel.getValue();
            }
            // A sprint that isn't toggled is labelled "held" when method_1434 is true for
            // field_1867, and "vanilla" otherwise.
            return client.field_1690.field_1867.method_1434() ? sprintHeldLabel.getValue() : sprintVanillaLabel.getValue();
        }
        return null;
    }

    @Override
    public void render(class_332 context, boolean hovered) {
        String label = getActiveLabel();
        // Falls back to the default toggled text when no label applies, so the box always has
        // content.
        drawBoxedText(context, label == null ? "Sprinting (Toggled)" : label);
    }
}
