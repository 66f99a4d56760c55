// Stand-in for Minecraft's MinecraftServer (the name stays unobfuscated in intermediary).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    protected final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    protected final class_3324 playerManager = new class_3324();
    protected class_5219 saveProperties;

    /** Runs the task at once on the calling thread; a task that throws is logged. */
    public void execute(Runnable task) {
        // The game queues the task for its server thread instead, so here its effects are visible
        // as soon as execute returns.
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Server task failed", e);
        }
    }

    public class_3324 method_3760() { return playerManager; }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_5219 method_27728() { return saveProperties; }
    public float method_54832() { return 0.0F; }
}
