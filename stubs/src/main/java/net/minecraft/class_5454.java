// Stand-in for Minecraft's TeleportTarget (intermediary class_5454).
package net.minecraft;

public class class_5454 {
    public static final class_9823 field_52246 = entity -> { };
    public static final class_9823 field_52247 = entity -> { };
    private final class_3218 world;
    private final class_243 position, velocity;
    private final float yaw, pitch;
    private final class_9823 postTransition;

    public class_5454(class_3218 world, class_243 position, class_243 velocity, float yaw, float pitch, class_9823 postTransition) {
        this.world = world; this.position = position; this.velocity = velocity; this.yaw = yaw; this.pitch = pitch; this.postTransition = postTransition;
    }

    /** Where the entity arrives (the game moves it there). */
    public class_243 comp_2821() { return position; }

    /** PostDimensionTransition (nested intermediary number assumed). */
    @FunctionalInterface
    public interface class_9823 {
        void method_60767(class_1297 entity);

        default class_9823 then(class_9823 next) { return entity -> { method_60767(entity); next.method_60767(entity); }; }
    }
}
