// Stand-in for Minecraft's EntityType (intermediary class_1299).
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1531> field_6131 = new class_1299<>(class_1531::new, 0.5F, 1.975F);
    public static final class_1299<class_1297> field_6132 = new class_1299<>(class_1297::new, 0.4F, 0.7F);
    public static final class_1299<class_1657> field_6097 = new class_1299<>(null, 0.6F, 1.8F);
    public static final class_1299<class_1542> field_6052 = new class_1299<>(null, 0.25F, 0.25F);
    private final BiFunction<class_1299<T>, class_1937, T> factory;
    final float width, height;

    private class_1299(BiFunction<class_1299<T>, class_1937, T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /**
     * Always spawns the entity facing yaw zero, where Minecraft picks a random yaw.
     */
    public T method_47821(class_3218 world, class_2338 pos, class_3730 reason) {
        T entity = factory.apply(this, world);
        entity.method_5641(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, 0.0F, 0.0F);
        world.method_8649(entity);
        return entity;
    }
}
