// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client the start creates and ticks.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;
import java.io.File;
import java.net.Proxy;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_310 implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static class_310 instance;
    /** Host: the frames rendered in the last full second, counted by the start's loop. */
    public static int field_1738;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private volatile boolean stopRequested;

    public final File field_1697;
    public final class_315 field_1690;
    public final class_329 field_1705;
    public final class_327 field_1772;
    public final class_309 field_1774 = new class_309();
    public final class_312 field_1729 = new class_312();
    private final class_1041 window = new class_1041(1280, 720);
    private final class_374 toastManager = new class_374();
    private final class_9779 renderTickCounter = new class_9779();
    private class_320 field_1726;
    private UserApiService field_26902;
    private class_7853 field_39068;
    private class_4071 overlay;
    private final class_324 blockColors = new class_324();
    private final class_10442 itemModelManager = new class_10442();

    public class_638 field_1687;
    public class_746 field_1724;
    public class_1297 field_1692;
    public class_437 field_1755;
    public class_636 field_1761;
    public class_239 field_1765;
    public class_702 field_1713;
    public class_757 field_1773;
    /** Host: the client's parts; server, network handler and server entry stay null until the start (--world) sets them. */
    public class_1132 server;
    public class_634 networkHandler;
    public class_642 currentServerEntry;
    public class_3300 resourceManager;
    public class_3283 resourcePackManager;
    public class_1144 soundManager;
    public class_1060 textureManager;
    public class_1071 skinProvider;
    public class_898 entityRenderDispatcher;
    public class_276 framebuffer;
    public class_11786 playerSkinCache;
    public class_7196 integratedServerLoader;

    public class_310(File runDirectory, class_320 session) {
        instance = this;
        this.field_1697 = runDirectory;
        this.field_1726 = session;
        this.field_1690 = new class_315();
        this.field_1690.load(new File(runDirectory, "options.txt"));
        this.field_1772 = new class_327();
        this.field_1705 = new class_329(this);
        this.field_1713 = new class_702();
        this.field_1773 = new class_757();
        this.resourceManager = new class_3300() {};
        this.resourcePackManager = new class_3283();
        this.soundManager = new class_1144();
        this.textureManager = new class_1060();
        this.skinProvider = new class_1071();
        this.entityRenderDispatcher = new class_898();
        this.framebuffer = new class_276(window.method_4489(), window.method_4506());
        this.playerSkinCache = new class_11786();
        this.integratedServerLoader = new class_7196();
    }

    public static class_310 method_1551() { return instance; }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Host: runs the queued tasks; one that throws is logged and the rest go on. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (Throwable t) {
                LOGGER.error("Task failed", t);
            }
        }
    }

    public void method_1592() { stopRequested = true; }
    /** Host: whether {@link #method_1592()} was called. */
    public boolean isStopRequested() { return stopRequested; }
    public boolean method_18854() { return Thread.currentThread() == thread; }

    /** setScreen; as in the game, no screen without a world means the title screen. */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_1041 method_22683() { return window; }
    public class_320 method_1548() { return field_1726; }
    public Proxy method_1487() { return Proxy.NO_PROXY; }
    public class_374 method_1566() { return toastManager; }
    public class_9779 method_61966() { return renderTickCounter; }
    public class_4071 method_18506() { return overlay; }
    public void method_18502(class_4071 overlay) { this.overlay = overlay; }
    public int method_47599() { return field_1738; }
    /**
     * Fixed at true here, while the game reports whether the window has focus.
     */
    public boolean method_1569() { return true; }
    public boolean method_1573() { return false; }
    /**
     * Fixed at false here, so the game never counts as paused.
     */
    public boolean method_1493() { return false; }
    public boolean method_1530() { return false; }
    public boolean method_74187() { return class_3675.method_15987(window, 340) || class_3675.method_15987(window, 344); }
    public void method_24288() {}
    public void method_1504(class_1297 entity) { this.field_1692 = entity; }
    public void method_73360(class_2561 reason) {
        this.field_1687 = null;
        this.field_1724 = null;
        this.server = null;
        this.networkHandler = null;
    }

    public class_1132 method_1576() { return server; }
    public boolean method_1496() { return server != null; }
    public boolean method_1542() { return server != null; }
    public boolean method_47392() { return server != null; }
    public class_634 method_1562() { return networkHandler; }
    public class_642 method_1558() { return currentServerEntry; }
    public class_3300 method_1478() { return resourceManager; }
    public class_3283 method_1520() { return resourcePackManager; }
    /**
     * Nothing is reloaded here and the future is already done, while the game reloads its resource
     * packs first.
     */
    public CompletableFuture<Void> method_1521() { return CompletableFuture.completedFuture(null); }
    public Path method_1479() { return field_1697.toPath().resolve("resourcepacks"); }
    public class_1144 method_1483() { return soundManager; }
    public class_1060 method_1531() { return textureManager; }
    public class_1071 method_1582() { return skinProvider; }
    public class_898 method_1561() { return entityRenderDispatcher; }
    public class_276 method_1522() { return framebuffer; }
    public class_324 method_1505() { return blockColors; }
    public class_10442 method_65386() { return itemModelManager; }
    public class_11786 method_73362() { return playerSkinCache; }
    public class_7196 method_41735() { return integratedServerLoader; }
}
