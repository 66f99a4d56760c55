/*
 * Replaces the player's own name with the nick from NickHiderModule, both in styled chat text and
 * in plain strings. Both methods return their input unchanged when that module is missing or
 * inactive, or when the input is null.
 */
package net.torrizo.uselessclient.modules;

import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/** Replaces the player's real username with the nick in text. */

public final class UsernameMasker {

    private UsernameMasker() {}

    public static class_2561 maskChat(class_2561 message) {
        NickHiderModule nickHider = ModuleManager.getModule(NickHiderModule.class);
        if (nickHider == null || !nickHider.isActive() || message == null) return message;

        String playerName = class_310.method_1551().method_1548().method_1676();
        // The name test is done once on the flattened text; messages without it are returned as
        // they are.
        if (!message.getString().contains(playerName)) return message;

        // walk the tree and swap the name in every part, so all styles stay where they were
        class_5250 masked = class_2561.method_43473().method_27696(message.method_10866());
        // Visiting each styled piece and returning empty keeps the walk going to the end. A name
        // split across two pieces is not replaced.
        message.method_27658((style, part) -> {
            masked.method_10852(class_2561.method_43470(part.replace(playerName, nickHider.nick.getValue())).method_27696(style));
            return Optional.empty();
        }, class_2583.field_24360);
        return masked;
    }

    /**
     * The current name is read again on every call, so a change of account is picked up.
     */
    public static String maskString(String text) {
        NickHiderModule nickHider = ModuleManager.getModule(NickHiderModule.class);
        if (nickHider == null || !nickHider.isActive() || text == null) return text;
        return text.replace(class_310.method_1551().method_1548().method_1676(), nickHider.nick.getValue());
    }
}
