// Stand-in for Minecraft's ResourcePackProfile (intermediary class_3288).
package net.minecraft;

public class class_3288 {
    private final class_9224 info;
    private final class_9225 position;

    private class_3288(class_9224 info, class_9225 position) { this.info = info; this.position = position; }

    public static class_3288 method_45275(class_9224 info, class_7679 factory, class_3264 type, class_9225 position) { return new class_3288(info, position); }

    public String method_14463() { return info.id(); }
    public class_2561 method_14457() { return info.title(); }
    /**
     * This always gives empty text, unlike Minecraft, which returns the pack's own description.
     */
    public class_2561 method_14459() { return class_2561.method_43473(); }
    public boolean method_14464() { return position.required(); }
    public boolean method_14465() { return position.fixedPosition(); }

    // PackFactory (chain-only: the second value FileResourcePackProvider's scan hands out).
    public interface class_7679 {
    }
}
