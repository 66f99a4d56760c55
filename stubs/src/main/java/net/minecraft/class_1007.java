// Stand-in for Minecraft's PlayerEntityRenderer (intermediary class_1007): gives a fresh player render state.
package net.minecraft;

public class class_1007 extends class_922<class_1297, class_10055, class_591> {
    public class_1007(class_5617.class_5618 context) { super(context); }

    @Override
    public class_10055 method_62425(class_1297 entity, float tickProgress) { return new class_10055(); }
}
