// Stand-in for Fabric API's HudElementRegistry: the HUD layers in drawing order (vanilla ones draw nothing here).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HudElementRegistry {
    private record Layer(class_2960 id, HudElement element) {}

    private static final Logger LOGGER = LoggerFactory.getLogger("HudElementRegistry");
    private static final List<Layer> LAYERS = new ArrayList<>();
    private static final Set<class_2960> FAILED = new HashSet<>();

    static {
        for (class_2960 id : VanillaHudElements.ORDER) {
            // Vanilla layers draw nothing in this stub, whereas in Fabric API they draw the game's
            // own HUD parts; here they only serve as anchors for attachElementBefore and
            // attachElementAfter.
            LAYERS.add(new Layer(id, (context, tickCounter) -> {}));
        }
    }

    private HudElementRegistry() {}

    public static void addLast(class_2960 id, HudElement element) {
        LAYERS.add(new Layer(id, element));
    }

    public static void attachElementBefore(class_2960 beforeThis, class_2960 id, HudElement element) {
        LAYERS.add(indexOf(beforeThis), new Layer(id, element));
    }

    public static void attachElementAfter(class_2960 afterThis, class_2960 id, HudElement element) {
        LAYERS.add(indexOf(afterThis) + 1, new Layer(id, element));
    }

    public static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
        int index = indexOf(id);
        LAYERS.set(index, new Layer(id, replacer.apply(LAYERS.get(index).element())));
    }

    /** Host: draws every layer in order; one that throws (e.g. on a mixin this host doesn't apply) is logged once and skipped. */
    public static void renderAll(class_332 context, class_9779 tickCounter) {
        for (Layer layer : List.copyOf(LAYERS)) {
            try {
                layer.element().render(context, tickCounter);
            } catch (RuntimeException e) {
                if (FAILED.add(layer.id())) {
                    LOGGER.error("HUD element {} failed", layer.id(), e);
                }
            }
        }
    }

    private static int indexOf(class_2960 id) {
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).id().equals(id)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No HUD element " + id);
    }
}
