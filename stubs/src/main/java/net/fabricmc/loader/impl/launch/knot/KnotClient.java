// Stand-in for Fabric's Knot launcher: loads the mods through the Knot class loader and calls their entrypoints.
package net.fabricmc.loader.impl.launch.knot;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class KnotClient {
    private KnotClient() {}

    public static void main(String[] args) throws Exception {
        Map<String, String> options = options(args);
        KnotClassLoader loader = new KnotClassLoader(KnotClient.class.getClassLoader(), "net.torrizo.");
        Thread.currentThread().setContextClassLoader(loader);
        loader.getDelegate().initializeTransformers();
        initialize(loader, Path.of(options.getOrDefault("gameDir", "run")));
    }

    /** Reads the mods {@code loader} sees and calls their main, then their client entrypoints. */
    public static void initialize(ClassLoader loader, Path gameDir) throws Exception {
        FabricLoaderImpl fabric = FabricLoaderImpl.INSTANCE;
        fabric.load(loader, gameDir);
        System.out.println("[Knot] Loading " + fabric.getMods().size() + " mods: "
                + fabric.getMods().stream().map(FabricLoaderImpl.Mod::id).toList());
        for (ModInitializer mod : fabric.createEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        for (ClientModInitializer mod : fabric.createEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
    }

    /** {@code --name value} pairs; a flag without a value (such as {@code --world}) maps to "true". */
    static Map<String, String> options(String[] args) {
        Map<String, String> out = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                boolean valued = i + 1 < args.length && !args[i + 1].startsWith("--");
                out.put(args[i].substring(2), valued ? args[++i] : "true");
            }
        }
        return out;
    }
}
