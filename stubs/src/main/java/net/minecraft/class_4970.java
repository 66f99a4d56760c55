// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): keeps its settings.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public class class_4970 {
    final class_2251 settings;

    public class_4970(class_2251 settings) { this.settings = settings; }

    /** createCodec: no codecs are stood in, so the codec is null. */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) { return null; }

    /** AbstractBlock.Settings: each setter keeps its value and returns this. */
    public static class class_2251 {
        class_5321<class_2248> key;
        float hardness, resistance;
        boolean collidable = true, requiresTool, dropsNothing;
        class_2498 sounds;
        ToIntFunction<class_2680> luminance = state -> 0;
        class_3620 mapColor = class_3620.field_16008;
        class_3619 pistonBehavior;

        public static class_2251 method_9637() { return new class_2251(); }
        public class_2251 method_63500(class_5321<class_2248> key) { this.key = key; return this; }
        /**
         * Unlike Minecraft's noCollision, which also marks the block as not opaque, this only
         * clears collidable.
         */
        public class_2251 method_9634() { collidable = false; return this; }
        public class_2251 method_9632(float strength) { return method_9629(strength, strength); }
        public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; this.resistance = resistance; return this; }
        public class_2251 method_9626(class_2498 sounds) { this.sounds = sounds; return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
        public class_2251 method_50012(class_3619 pistonBehavior) { this.pistonBehavior = pistonBehavior; return this; }
        public class_2251 method_42327() { dropsNothing = true; return this; }
        public class_2251 method_31710(class_3620 mapColor) { this.mapColor = mapColor; return this; }
        public class_2251 method_29292() { requiresTool = true; return this; }
    }
}
