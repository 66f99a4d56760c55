// Stand-in for Minecraft's SoundEvents (intermediary class_3417).
package net.minecraft;

import java.util.List;

/**
 * Every constant here is a bare instance with no id, while Minecraft registers each sound event
 * under its own identifier.
 */
public class class_3417 {
    public static final class_3414 field_14627 = new class_3414();
    public static final class_3414 field_14709 = new class_3414();
    public static final class_3414 field_14833 = new class_3414();
    public static final class_3414 field_14865 = new class_3414();
    public static final class_3414 field_14891 = new class_3414();
    public static final class_3414 field_14970 = new class_3414();
    public static final class_3414 field_15224 = new class_3414();
    public static final class_3414 field_17265 = new class_3414();
    public static final class_3414 field_26972 = new class_3414();
    public static final class_3414 field_26973 = new class_3414();
    public static final class_3414 field_14840 = new class_3414();
    public static final class_3414 field_15016 = new class_3414();
    public static final class_3414 field_26980 = new class_3414();
    public static final class_3414 field_38830 = new class_3414();
    public static final class_3414 field_14981 = new class_3414();
    public static final class_6880<class_3414> field_14622 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_14624 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_14793 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_14896 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_15075 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_15152 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_15239 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_21866 = class_6880.method_40223(new class_3414());
    public static final class_6880<class_3414> field_49049 = class_6880.method_40223(new class_3414());
    public static final List<class_6880<class_3414>> field_39028 = List.of(class_6880.method_40223(new class_3414()));
}
