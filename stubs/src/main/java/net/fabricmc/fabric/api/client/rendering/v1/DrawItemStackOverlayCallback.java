// Stand-in for Fabric API's DrawItemStackOverlayCallback: listeners draw over an item stack's slot, in order.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;

@FunctionalInterface
public interface DrawItemStackOverlayCallback {
    Event<DrawItemStackOverlayCallback> EVENT = new Event<>(list -> (context, textRenderer, stack, x, y) -> {
        for (DrawItemStackOverlayCallback listener : list) {
            listener.onDrawItemStackOverlay(context, textRenderer, stack, x, y);
        }
    });

    void onDrawItemStackOverlay(class_332 context, class_327 textRenderer, class_1799 stack, int x, int y);
}
