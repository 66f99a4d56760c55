// Stand-in for Minecraft's ResourcePackInfo (intermediary class_9224).
package net.minecraft;

import java.util.Optional;

public record class_9224(String id, class_2561 title, class_5352 source, Optional<?> knownPackInfo) {
}
