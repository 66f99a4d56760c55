// Stand-in for Minecraft's player skin render cache (intermediary class_11786, 1.21.9+): every profile gets the default skin.
package net.minecraft;

import java.util.function.Supplier;

public class class_11786 {
    public class_11786() {}

    public Supplier<class_11787> method_74050(class_9296 profile) { return class_11787::new; }

    public static class class_11787 {
        public class_8685 method_73503() { return class_1068.method_4648(null); }
    }
}
