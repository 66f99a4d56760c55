// Stand-in for Minecraft's ModelPart (intermediary class_630): holds its angles and scale.
package net.minecraft;

public class class_630 {
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;

    /**
     * Does nothing, whereas Minecraft applies the part's pivot, angles and scale here.
     */
    public void method_22703(class_4587 matrices) {}
}
