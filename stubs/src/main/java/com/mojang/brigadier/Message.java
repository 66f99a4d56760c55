// Stand-in for Mojang brigadier's Message: a text that can be shown to the user (Minecraft's Text extends it).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
