/*
 * Registers the mod's blocks, items and one creative tab when onInitialize runs, and holds the
 * registry keys, tags and materials they use. Each block and item goes through registerBlock or
 * registerItem. These build a key in the "uselessclient" namespace, attach it to the settings
 * before the object is constructed, register the object and append a stack to the shared
 * creativeTabStacks list. The tab is registered last under "uselish". Its entries callback copies
 * that list in registration order, and its icon supplier reads keyOfTheUseless, so both depend on
 * the registrations above having run first.
 */
package net.torrizo.uselessclient.content;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_10191;
import net.minecraft.class_10394;
import net.minecraft.class_1741;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2431;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3481;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_6019;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8051;
import net.minecraft.class_9886;
import net.torrizo.uselessclient.modules.UselessPortalBlock;

public class UselessContent implements ModInitializer {
    public static final String MOD_ID = "uselessclient";
    /**
     * Public so other code can refer to the "uselish" key in the field_41223 registry; nothing in
     * this class registers anything under it.
     */
    public static final class_5321<class_1937> USELISH_DIMENSION_KEY = class_5321.method_29179(class_7924.field_41223, identifier("uselish"));

    /**
     * Tag keys are built over field_41197, the same registry registerItem uses for item keys, so
     * both tags name item tags in this mod's namespace.
     */
    private static final class_6862<class_1792> USELITE_TOOL_MATERIALS_TAG =
            class_6862.method_40092(class_7924.field_41197, identifier("uselite_tool_materials"));

    private static final class_6862<class_1792> REPAIRS_USELITE_ARMOR_TAG =
            class_6862.method_40092(class_7924.field_41197, identifier("repairs_uselite_armor"));

    private static final class_5321<class_10394> USELITE_TRIM_MATERIAL =
            class_5321.method_29179(class_10191.field_55214, identifier("uselite"));

    /**
     * This and USELITE_ARMOR_MATERIAL read the tag and trim keys above during static
     * initialisation, so those declarations must stay above these two constants.
     */
    public static final class_9886 USELITE_TOOL_MATERIAL = new class_9886(
            class_3481.field_49925,
            4062,
            12.0F,
            6.0F,
            18,
            USELITE_TOOL_MATERIALS_TAG
    );

    public static final class_1741 USELITE_ARMOR_MATERIAL = new class_1741(
            74,
            armorDefense(),
            18,
            class_3417.field_21866,
            6.0F,
            0.2F,
            REPAIRS_USELITE_ARMOR_TAG,
            USELITE_TRIM_MATERIAL
    );

    /**
     * Filled only by registerBlock, when its registerItem flag is true, and by registerItem, in
     * call order. The tab's entries callback reads it, so the tab order follows the order of the
     * calls in onInitialize.
     */
    private static final List<class_1799> creativeTabStacks = new ArrayList<>();

    public static class_2248 uselishPortal;
    public static class_2248 uselitOre;
    public static class_2248 deepslateUselitOre;
    public static class_2248 uselitBlock;

    public static class_1792 keyOfTheUseless;

    public static class_2960 identifier(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * Built fresh on each call. Keys four of the five entries to the same slots that the helmet,
     * chestplate, leggings and boots use below; field_48838 gets 14 and has no item here.
     */
    private static EnumMap<class_8051, Integer> armorDefense() {
        EnumMap<class_8051, Integer> defense = new EnumMap<>(class_8051.class);
        defense.put(class_8051.field_41934, 4);
        defense.put(class_8051.field_41935, 10);
        defense.put(class_8051.field_41936, 8);
        defense.put(class_8051.field_41937, 4);
        defense.put(class_8051.field_48838, 14);
        return defense;
    }

    @Override
    public void onInitialize() {
        // Registered with registerItem false, so the portal gets no block item and no creative-tab
        // entry. The lambda returns 11 for every state.
        uselishPortal = registerBlock(
                "uselish_portal",
                UselessPortalBlock::new,
                class_4970.class_2251.method_9637()
                        .method_9634()
                        .method_9632(-1.0F)
                        .method_9626(class_2498.field_11537)
                        .method_9631(state -> 11)
                        .method_50012(class_3619.field_15972)
                        .method_42327(),
                false
        );

        // Both ores construct class_2431 with the same 4 to 8 range; they differ only in their
        // settings.
        uselitOre = registerBlock(
                "uselite_ore",
                settings -> new class_2431(class_6019.method_35017(4, 8), settings),
                class_4970.class_2251.method_9637()
                        .method_31710(class_3620.field_16023)
                        .method_9629(4.5F, 6.0F)
                        .method_29292()
                        .method_9626(class_2498.field_11544),
                true
        );

        deepslateUselitOre = registerBlock(
                "deepslate_uselite_ore",
                settings -> new class_2431(class_6019.method_35017(4, 8), settings),
                class_4970.class_2251.method_9637()
                        .method_31710(class_3620.field_33532)
                        .method_9629(6.0F, 6.0F)
                        .method_29292()
                        .method_9626(class_2498.field_29033),
                true
        );

        uselitBlock = registerBlock(
                "uselite_block",
                class_2248::new,
                class_4970.class_2251.method_9637()
                        .method_31710(class_3620.field_16026)
                        .method_9629(50.0F, 1200.0F)
                        .method_29292()
                        .method_9626(class_2498.field_22150),
                true
        );

        // Kept in a field because the tab's icon supplier reads this field when it runs rather
        // than capturing a value, so it must be assigned before that supplier is first called.
        keyOfTheUseless = registerItem(
                "key_of_the_useless",
                class_1792::new,
                new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8904).method_24359()
        );

        // The returned items are discarded; they remain reachable through the item registry and
        // the tab list.
        registerItem("raw_uselite", class_1792::new, new class_1792.class_1793().method_24359());
        registerItem("uselite_ingot", class_1792::new, new class_1792.class_1793().method_24359().method_7894(class_1814.field_8903));

        registerItem("uselite_sword", class_1792::new, new class_1792.class_1793().method_66333(USELITE_TOOL_MATERIAL, 3.0F, -2.4F).method_24359());
        registerItem("uselite_pickaxe", class_1792::new, new class_1792.class_1793().method_66330(USELITE_TOOL_MATERIAL, 1.0F, -2.8F).method_24359());
        registerItem("uselite_axe", class_1792::new, new class_1792.class_1793().method_67190(USELITE_TOOL_MATERIAL, 5.0F, -3.0F).method_24359());
        registerItem("uselite_shovel", class_1792::new, new class_1792.class_1793().method_67193(USELITE_TOOL_MATERIAL, 1.5F, -3.0F).method_24359());
        registerItem("uselite_hoe", class_1792::new, new class_1792.class_1793().method_67192(USELITE_TOOL_MATERIAL, -4.0F, 0.0F).method_24359());

        registerItem("uselite_helmet", class_1792::new, new class_1792.class_1793().method_66332(USELITE_ARMOR_MATERIAL, class_8051.field_41934).method_24359());
        registerItem("uselite_chestplate", class_1792::new, new class_1792.class_1793().method_66332(USELITE_ARMOR_MATERIAL, class_8051.field_41935).method_24359());
        registerItem("uselite_leggings", class_1792::new, new class_1792.class_1793().method_66332(USELITE_ARMOR_MATERIAL, class_8051.field_41936).method_24359());
        registerItem("uselite_boots", class_1792::new, new class_1792.class_1793().method_66332(USELITE_ARMOR_MATERIAL, class_8051.field_41937).method_24359());

        // The tab lists blocks before items: the ore, the deepslate ore, the block, then the key,
        // raw uselite, the ingot, the five tools and the four armor pieces.
        class_2378.method_10230(
                class_7923.field_44687,
                identifier("uselish"),
                FabricItemGroup.builder()
                        .method_47321(class_2561.method_43471("itemGroup.uselessclient.uselish"))
                        .method_47320(() -> new class_1799(keyOfTheUseless))
                        .method_47317((displayContext, entries) -> creativeTabStacks.forEach(entries::method_45420))
                        .method_47324()
        );
    }

    /**
     * The key is attached to the settings with method_63500 before factory.apply, so the block is
     * built already carrying its key. The optional block item uses the same path in the item
     * registry, so for example "uselite_ore" names both the block and its item.
     */
    private static class_2248 registerBlock(
            String path,
            Function<class_4970.class_2251, class_2248> factory,
            class_4970.class_2251 settings,
            boolean registerItem
    ) {
        class_5321<class_2248> blockKey = class_5321.method_29179(class_7924.field_41254, identifier(path));
        class_2248 block = class_2378.method_39197(class_7923.field_41175, blockKey, factory.apply(settings.method_63500(blockKey)));

        if (registerItem) {
            class_5321<class_1792> itemKey = class_5321.method_29179(class_7924.field_41197, identifier(path));
            class_1792 blockItem = class_2378.method_39197(
                    class_7923.field_41178,
                    itemKey,
                    new class_1747(block, new class_1792.class_1793().method_63686(itemKey).method_63685())
            );
            creativeTabStacks.add(new class_1799(blockItem));
        }

        return block;
    }

    /**
     * Same pattern as registerBlock for plain items: the key goes onto the settings with
     * method_63686 before the factory runs, and each item also lands in creativeTabStacks.
     */
    private static class_1792 registerItem(String path, Function<class_1792.class_1793, class_1792> factory, class_1792.class_1793 settings) {
        class_5321<class_1792> itemKey = class_5321.method_29179(class_7924.field_41197, identifier(path));
        class_1792 item = class_2378.method_39197(class_7923.field_41178, itemKey, factory.apply(settings.method_63686(itemKey)));
        creativeTabStacks.add(new class_1799(item));
        return item;
    }
}
