// Stand-in for Fabric API's ScreenMouseEvents: listeners that may stop a click from reaching one screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

/**
 * Unlike Fabric API, only the allow-click event exists here; the before, after, release and scroll
 * mouse events are absent.
 */
public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AllowMouseClick>> ALLOW_CLICK = new WeakHashMap<>();

    private ScreenMouseEvents() {}

    public static synchronized Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ALLOW_CLICK.computeIfAbsent(screen, s -> new Event<>(list -> (sc, click) -> {
            for (AllowMouseClick listener : list) {
                if (!listener.allowMouseClick(sc, click)) {
                    return false;
                }
            }
            return true;
        }));
    }

    static synchronized void clear(class_437 screen) {
        ALLOW_CLICK.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, class_11909 click);
    }
}
