/*
 * Keeps a static registry of mods in registration order, plus a lookup by exact runtime class. The
 * lookup helpers scan or sort that list. Module's static state changes iterate the same list to
 * fire hooks.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ModuleManager {

    // Registrierte Mods in Registrierungsreihenfolge und nach Klasse
    private static final List<Module> modules = new ArrayList<>();
    private static final Map<Class<?>, Module> modulesByClass = new HashMap<>();

    private ModuleManager() {}

    public static <M extends Module> M register(M module) {
        modules.add(module);
        // A second mod of the same class stays in the list, but the map then points to the later
        // one.
        modulesByClass.put(module.getClass(), module);
        return module;
    }

    /** Direktzugriff auf die registrierte Instanz einer Mod-Klasse. */
    @SuppressWarnings("unchecked")
    public static <M extends Module> M getModule(Class<M> moduleClass) {
        // Matches the exact runtime class only, so passing a superclass returns null.
        return (M) modulesByClass.get(moduleClass);
    }
    public static <M extends Module> M get(Class<M> moduleClass) { return getModule(moduleClass); }
    public static boolean isModuleActive(Class<? extends Module> clazz) {
        Module m = modulesByClass.get(clazz);
        // An unregistered class counts as inactive.
        return m != null && m.isActive();
    }

    public static List<Module> getModules() {
        // Live list; callers also see later registrations.
        return modules;
    }

    /** Alphabetische Reihenfolge über die aktuellen Anzeigenamen. */
    public static List<Module> getSortedModules() {
        List<Module> sorted = new ArrayList<>(modules);
        // List.sort is stable, so mods with equal lowercased names keep registration order.
        sorted.sort(Comparator.comparing(m -> m.displayName.toLowerCase()));
        return sorted;
    }

    /** Alle HUD-fähigen Mods in registrierter Reihenfolge. */
    public static List<HudModule> getHudModules() {
        List<HudModule> result = new ArrayList<>();
        for (Module module : modules)
            if (module instanceof HudModule hud) result.add(hud);
        return result;
    }

    /** Zugriff per ID; null, wenn keine Mod diese ID hat. */
    public static Module getModuleById(String moduleId) {
        // Linear scan; the first match in registration order wins.
        for (Module module : modules) if (module.moduleId.equals(moduleId)) return module;
        return null;
    }
}
