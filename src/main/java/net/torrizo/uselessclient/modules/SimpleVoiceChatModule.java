package net.torrizo.uselessclient.modules;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

/**
 * Voice through the "Simple Voice Chat" mod; if the mod isn't installed,
 * enabling this module points the player to it.
 */
public class SimpleVoiceChatModule extends Module {

    public SimpleVoiceChatModule() {
        super("voice", "Voice", "Speak with other players (Simple Voice Chat)",
                () -> class_1802.field_39057, Category.UTILITY);
    }

    @Override
    protected void onEnable() {
        // The hint is only posted when a player exists. The module still enables even without the
        // mod.
        if (!isVoiceChatLoaded() && client.field_1724 != null) {
            client.field_1705.method_1743().method_1812(
                    class_2561.method_43470("§9[Useless] §fVoice needs Simple Voice Chat - add it in the launcher under Mods > Browse Mods."));
        }
    }

    /**
     * Checks the mod id "voicechat" at call time, not once at startup.
     */
    public boolean isVoiceChatLoaded() {
        return FabricLoader.getInstance().isModLoaded("voicechat");
    }
}
