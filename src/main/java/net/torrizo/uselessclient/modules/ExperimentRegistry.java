/*
 * Holds the fixed list of experiment modules, registers each one with ModuleManager, and drives
 * them by passing each module its current active state on every tickModules call.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

public final class ExperimentRegistry {
    /**
     * Stays empty until registerModules runs, so ticking before that does nothing.
     */
    private static List<ExperimentModule> modules = List.of();

    private ExperimentRegistry() {
    }

    public static void registerModules() {
        modules = List.of(new MoonGravityModule(), new SizeChangerModule(), new ChickenRainModule(), new TimeLapseModule(), new ConfettiPartyModule(), new TootJumpModule(), new BigHeadsModule(), new UpsideDownMobs(), new WobblyCameraModule());
        modules.forEach(ModuleManager::register);
    }

    public static void tickModules() {
        for (ExperimentModule module : modules) {
            try {
                module.handleStateChange(module.isActive());
            }
            catch (Throwable ignored) {
                module.setEnabled(false);
            }
        }
    }
}
