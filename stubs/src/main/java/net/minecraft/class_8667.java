// Stand-in for Minecraft's DirectionalLayoutWidget (intermediary class_8667).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_8667 {
    private final List<class_339> widgets = new ArrayList<>();

    public <T extends class_339> T method_52736(T widget) { widgets.add(widget); return widget; }
    public void method_48222() {}
}
