/*
 * Base for client mods: subclasses register settings through the add helpers, and that settings
 * list drives JSON save and load. A mod's own enabled flag is combined with the static lock flag
 * and the disabled and hidden ID sets in isActive. onEnable and onDisable fire only when that
 * combined result flips, whether through setEnabled or through the static setters. The static
 * setters compare every registered mod's activity before and after the change.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

/**
 * Eine Mod des Clients mit Einstellungen, Kategorien und Aktivierungszustand.
 */
public abstract class Module {
    protected static final class_310 client = class_310.method_1551();
    /**
     * Same instance as client under a second name.
     */
    protected static final class_310 mc = client;

    /** Stabiler Schlüssel für die Settings-Zuordnung. */
    public final String moduleId;
    /** Anzeigename der Mod */
    public String displayName;
    /** Beschreibung der Mod */
    public String description;
    /** Ursprünglicher Anzeigename aus dem Code */
    public final String defaultDisplayName;
    /** Ursprüngliche Beschreibung aus dem Code */
    public final String defaultDescription;
    /** Alle Kategorien, in denen die Mod erscheint */
    public final Set<Category> categories;
    /** Icon-Item der Mod; {@link #getItemStack()} liefert einen gecachten ItemStack daraus. */
    private final Supplier<class_1792> iconSupplier;
    /**
     * Filled on the first getItemStack call, then reused.
     */
    private class_1799 cachedItemStack;
    /**
     * The mod's own switch; it is saved as is, even while isActive is false.
     */
    private boolean enabled;
    /** Als Favorit markiert; wird mitgespeichert. */
    public boolean favorite;
    public boolean hidden;
    /**
     * Registration order here is the order in which settings are written to JSON.
     */
    private final List<Setting<?>> settings = new ArrayList<>();
    /** Schaltet alle gesperrten ({@link #locked}) Mods zugleich ab; ihr eigenes enabled-Flag bleibt unberührt. */
    public static volatile boolean globallyDisabled = false;
    /** Gesperrte Mods wirken nicht, solange {@link #globallyDisabled} gesetzt ist. */
    protected boolean locked = false;

    protected Module(String moduleId, String displayName, String description,
                     Supplier<class_1792> iconSupplier, Category category, Category... moreCategories) {
        this.moduleId = moduleId;
        this.displayName = displayName;
        this.description = description;
        this.defaultDisplayName = displayName;
        this.defaultDescription = description;
        this.iconSupplier = iconSupplier;
        // EnumSet.of merges duplicate categories and keeps enum order.
        this.categories = EnumSet.of(category, moreCategories);
    }

    /** Registriert ein Setting und gibt es zurück. */
    protected <S extends Setting<?>> S addSetting(S setting) {
        // Returns the same instance so a subclass can keep a typed field for the setting.
        settings.add(setting);
        return setting;
    }

    /** Bool-Schalter. */
    protected BooleanSetting addBooleanSetting(String key, String label, boolean default_) {
        return addSetting(new BooleanSetting(key, label, default_));
    }

    /** Schieberegler ohne Hover-Text. */
    protected SliderSetting addDoubleSetting(String key, String label, double default_, double min, double max, double step) {
        return addSetting(new SliderSetting(key, label, default_, min, max, step));
    }

    /** Schieberegler mit Hover-Text. */
    protected SliderSetting addDoubleSetting(String key, String label, double default_, double min, double max, double step, String hoverText) {
        return addSetting(new SliderSetting(key, label, default_, min, max, step, hoverText));
    }
    /**
     * Each alias below forwards to addDoubleSetting; a final string argument goes to the
     * hover-text parameter of the seven-argument version.
     */
    protected SliderSetting addDoubleSettingWithTooltip(String k, String l, double d, double min, double max, double step, String suffix) { return addDoubleSetting(k, l, d, min, max, step, suffix); }
    protected SliderSetting addDoubleSettingWithSuffix(String k, String l, double d, double min, double max, double step, String suffix) { return addDoubleSetting(k, l, d, min, max, step, suffix); }
    protected SliderSetting addSliderSetting(String k, String l, double d, double min, double max, double step, String suffix) { return addDoubleSetting(k, l, d, min, max, step, suffix); }
    protected SliderSetting addSliderSetting(String k, String l, double d, double min, double max, double step) { return addDoubleSetting(k, l, d, min, max, step); }
    protected SliderSetting addSlider(String k, String l, double d, double min, double max, double step, String suffix) { return addDoubleSetting(k, l, d, min, max, step, suffix); }
    protected SliderSetting addPlainSlider(String k, String l, double d, double min, double max, double step) { return addDoubleSetting(k, l, d, min, max, step); }

    /** Farbe mit Alpha und Regenbogen-Schalter. */
    protected ColorSetting addColorSetting(String key, String label, int argbDefault) {
        return addSetting(new ColorSetting(key, label, argbDefault));
    }

    /** Auswahl aus Zeichenketten-Optionen. */
    protected ChoiceSetting addChoiceSetting(String key, String label, String default_, String... options) {
        return addSetting(new ChoiceSetting(key, label, default_, options));
    }
    /**
     * Same as addChoiceSetting.
     */
    protected ChoiceSetting addModeSetting(String k, String l, String d, String... options) { return addChoiceSetting(k, l, d, options); }

    /** Maus-Buttons-Auswahl. */
    protected MouseBindSetting addIntSetting(String key, String label, int default_) {
        return addSetting(new MouseBindSetting(key, label, default_));
    }

    /** Aktions-Button. */
    protected ButtonSetting addButton(String key, String label, String buttonText, Runnable action) {
        return addSetting(new ButtonSetting(key, label, buttonText, action));
    }

    /** Tasten-Auswahl. */
    protected TextSetting addKeySetting(String key, String label, String default_, int defaultKey) {
        return addSetting(new TextSetting(key, label, default_, defaultKey));
    }

    /**
     * Returns the live list, not a copy, so changes to it affect saving and loading.
     */
    public List<Setting<?>> getSettings() {
        return settings;
    }

    /** Gecachter ItemStack des Icons. */
    public class_1799 getItemStack() {
        // The supplier is called only once; later calls return the same stack.
        if (cachedItemStack == null) cachedItemStack = new class_1799(iconSupplier.get());
        return cachedItemStack;
    }

    /** Konstruktor ohne Kategorien */
    protected Module(String moduleId, String displayName, String description,
                     Supplier<class_1792> iconSupplier) {
        this.moduleId = moduleId;
        this.displayName = displayName;
        this.description = description;
        this.defaultDisplayName = displayName;
        this.defaultDescription = description;
        this.iconSupplier = iconSupplier;
        // With no categories, hasCategory returns false for every category.
        this.categories = EnumSet.noneOf(Category.class);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Raw flag only; isActive tells whether the mod actually takes effect.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /** IDs abgeschalteter Mods; sie bleiben aus, auch wenn sie einzeln aktiviert sind. Concurrent, da von mehreren Threads gelesen. */
    public static final java.util.Set<String> disabledIds = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public static final java.util.Set<String> forcedIds = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** IDs versteckter Mods; sie wirken ebenfalls nicht. */
    public static final java.util.Set<String> hiddenIds = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Ersetzt den Inhalt einer ID-Menge; geänderte Aktivierungen werden sofort angewandt. */
    public static void setIds(java.util.Set<String> set, java.util.Collection<String> ids) {
        // Clears and refills the set in place, so every holder of the set sees the new contents;
        // activity is compared before and after.
        runPreservingState(() -> { set.clear(); set.addAll(ids); });
    }

    /** Setzt die Sperr-Flagge der gesperrten Mods. */
    public static void setGloballyDisabled(boolean disabled) {
        // Only locked mods can change, yet all registered mods are compared.
        runPreservingState(() -> globallyDisabled = disabled);
    }

    /** Führt eine Änderung aus und ruft danach onEnable/onDisable für jede Mod, deren Wirksamkeit sich geändert hat. */
    private static void runPreservingState(Runnable change) {
        // Activity is recorded first because it depends on the shared static state that the change
        // replaces.
        Map<Module, Boolean> previous = new HashMap<>();
        for (Module mod : ModuleManager.getModules()) previous.put(mod, mod.isActive());
        change.run();
        // Uses the activity recorded above; only mods whose result differs get a hook call.
        for (Module mod : ModuleManager.getModules()) mod.handleStateChange(previous.get(mod));
    }

    private void handleStateChange(boolean wasActive) {
        boolean active = isActive();
        // No hook when activity is unchanged, so repeated calls do not re-run onEnable or
        // onDisable.
        if (wasActive == active) return;
        // A throwing hook is logged and dropped, so the loop in runPreservingState goes on with
        // the remaining mods; the state change itself stays in place.
        try {
            if (active) onEnable(); else onDisable();
        } catch (RuntimeException e) {
            UselessClient.LOGGER.warn("Mod {} failed to {}", moduleId, active ? "enable" : "disable", e);
        }
    }

    /** Wirksame Aktivierung: eingeschaltet, nicht global gesperrt und weder abgeschaltet noch versteckt. */
    public boolean isActive() {
        // Example: enabled, locked and globallyDisabled all true gives false; the same with locked
        // false gives true, because the global flag applies only to locked mods.
        return enabled && (!locked || !globallyDisabled)
                && !disabledIds.contains(moduleId) && !hiddenIds.contains(moduleId);
    }

    public void setEnabled(boolean enabled) {
        // Same value: nothing to do and no hook call.
        if (enabled == this.enabled) return;
        // Read before assigning, because isActive reads the enabled field.
        boolean wasActive = isActive();
        this.enabled = enabled;
        // If the mod is in disabledIds or hiddenIds, turning it on leaves it inactive and fires no
        // hook.
        handleStateChange(wasActive);
    }

    /**
     * Goes through setEnabled, so hooks follow the same rules.
     */
    public void toggle() {
        setEnabled(!enabled);
    }

    /**
     * ProfileManager uses this when a profile has no entry for the mod; subclasses may override
     * it.
     */
    public boolean isDefaultEnabled() {
        return false;
    }

    /**
     * Called only when isActive changes, not when the raw flag changes.
     */
    protected void onEnable() {}

    protected void onDisable() {}

    public void onTick() {}

    public boolean hasCategory(Category category) {
        return categories.contains(category);
    }

    // --- Persistenz -------------------------------------------------------

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("enabled", this.enabled);
        obj.addProperty("favorite", this.favorite);
        JsonObject settingsObj = new JsonObject();
        // Keyed by each setting's key; if two settings share a key, only the later one's value is
        // kept.
        for (Setting<?> s : settings) settingsObj.add(s.key, s.toJson());
        obj.add("settings", settingsObj);
        return obj;
    }

    public void fromJson(JsonObject obj) {
        // A missing key keeps the current value.
        if (obj.has("favorite")) this.favorite = obj.get("favorite").getAsBoolean();
        if (obj.has("settings")) {
            JsonObject settingsObj = obj.getAsJsonObject("settings");
            // Only keys of registered settings are read and unknown keys are ignored; a setting
            // whose value fails to parse keeps its previous value.
            for (Setting<?> s : settings)
                if (settingsObj.has(s.key))
                    try { s.fromJson(settingsObj.get(s.key)); } catch (RuntimeException ignored) {}
        }
        // Applied after the settings, so onEnable already sees the loaded values; without the key,
        // the current enabled state stays.
        if (obj.has("enabled")) setEnabled(obj.get("enabled").getAsBoolean());
    }

    /** Setzt alle Settings auf Standard zurück. */
    public void resetSettings() {
        // Enabled and favorite are left untouched; colors also clear chroma through their
        // override.
        settings.forEach(Setting::resetToDefault);
    }
}
