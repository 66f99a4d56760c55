// Stand-in for Minecraft's StatusEffectUtil (intermediary class_1292).
package net.minecraft;

public class class_1292 {
    public static class_2561 method_5577(class_1293 effect, float multiplier, float tickRate) {
        if (effect.method_48559()) return class_2561.method_43471("effect.duration.infinite");
        int seconds = (int) Math.floor(effect.method_5584() * multiplier / tickRate);
        // 3700 seconds gives 61:40; hours aren't split.
        return class_2561.method_43470(String.format("%d:%02d", seconds / 60, seconds % 60));
    }
}
