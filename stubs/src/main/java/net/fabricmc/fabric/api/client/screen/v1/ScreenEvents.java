// Stand-in for Fabric API's ScreenEvents: after a screen's init, and after each render of one screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Unlike Fabric API, this stub has no BEFORE_INIT, remove or before-render events; only AFTER_INIT
 * and the per-screen after-render events are kept.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(list -> (client, screen, width, height) -> {
        for (AfterInit listener : list) {
            listener.afterInit(client, screen, width, height);
        }
    });

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    private ScreenEvents() {}

    public static synchronized Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(list -> (sc, context, mouseX, mouseY, delta) -> {
            for (AfterRender listener : list) {
                listener.afterRender(sc, context, mouseX, mouseY, delta);
            }
        }));
    }

    /** Host call at the end of a screen's init: its own events start afresh, then AFTER_INIT fires. */
    public static void afterInit(class_310 client, class_437 screen, int width, int height) {
        synchronized (ScreenEvents.class) {
            AFTER_RENDER.remove(screen);
        }
        ScreenMouseEvents.clear(screen);
        AFTER_INIT.invoker().afterInit(client, screen, width, height);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
