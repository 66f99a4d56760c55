// Stand-in for Minecraft's Items (intermediary class_1802): plain instances (field_8162 is air).
package net.minecraft;

public class class_1802 {
    public static final class_1792
            field_8058 = item(), field_8075 = item(), field_8077 = item(), field_8099 = item(), field_8102 = item(),
            field_8106 = item(), field_8128 = item(), field_8143 = item(), field_8150 = item(), field_8153 = item(),
            field_8162 = item(), field_8175 = item(), field_8176 = item(), field_8183 = item(), field_8204 = item(),
            field_8226 = item(), field_8229 = item(), field_8236 = item(), field_8251 = item(), field_8255 = item(),
            field_8264 = item(), field_8279 = item(), field_8280 = item(), field_8281 = item(), field_8285 = item(),
            field_8288 = item(), field_8348 = item(), field_8361 = item(), field_8366 = item(), field_8371 = item(),
            field_8377 = item(), field_8407 = item(), field_8436 = item(), field_8448 = item(), field_8449 = item(),
            field_8463 = item(), field_8470 = item(), field_8475 = item(), field_8479 = item(), field_8483 = item(),
            field_8494 = item(), field_8511 = item(), field_8523 = item(), field_8529 = item(), field_8545 = item(),
            field_8557 = item(), field_8566 = item(), field_8574 = item(), field_8575 = item(), field_8598 = item(),
            field_8600 = item(), field_8614 = item(), field_8615 = item(), field_8619 = item(), field_8620 = item(),
            field_8626 = item(), field_8634 = item(), field_8639 = item(), field_8643 = item(), field_8668 = item(),
            field_8669 = item(), field_8674 = item(), field_8694 = item(), field_8705 = item(), field_8712 = item(),
            field_8725 = item(), field_8777 = item(), field_8780 = item(), field_8787 = item(), field_8788 = item(),
            field_8791 = item(), field_8801 = item(), field_8802 = item(), field_8803 = item(), field_8805 = item(),
            field_8810 = item(), field_8831 = item(), field_8833 = item(), field_8857 = item(), field_8866 = item(),
            field_8868 = item(), field_8871 = item(), field_8884 = item(), field_8892 = item(), field_8894 = item(),
            field_16315 = item(), field_16539 = item(), field_17517 = item(), field_17525 = item(),
            field_20391 = item(), field_20399 = item(), field_20417 = item(), field_22022 = item(),
            field_22420 = item(), field_23256 = item(), field_23984 = item(), field_27023 = item(),
            field_27051 = item(), field_27063 = item(), field_27070 = item(), field_38747 = item(),
            field_39057 = item(), field_40229 = item(), field_49814 = item();

    /**
     * Every item gets default settings, a stack size of 64 and no key, where Minecraft registers
     * each with its own settings and registry id.
     */
    private static class_1792 item() { return new class_1792(new class_1792.class_1793()); }
}
