// Stand-in for Fabric API's ItemTooltipCallback: listeners add lines to an item's tooltip, in order.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

@FunctionalInterface
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT = new Event<>(list -> (stack, context, type, lines) -> {
        for (ItemTooltipCallback listener : list) {
            listener.getTooltip(stack, context, type, lines);
        }
    });

    void getTooltip(class_1799 stack, class_1792.class_9635 tooltipContext, class_1836 tooltipType, List<class_2561> lines);
}
