// Stand-in for Minecraft's SystemToast (intermediary class_370).
package net.minecraft;

public class class_370 implements class_368 {
    private final class_9037 type;
    private final class_2561 title;
    private final class_2561 description;

    public class_370(class_9037 type, class_2561 title, class_2561 description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public static void method_27024(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {
        manager.method_1999(new class_370(type, title, description));
    }

    public static void method_1990(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {
        // This always adds a toast, while Minecraft updates an already shown toast of this type.
        method_27024(manager, type, title, description);
    }

    public enum class_9037 {
        field_47588
    }
}
