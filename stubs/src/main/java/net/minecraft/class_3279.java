// Stand-in for Minecraft's FileResourcePackProvider (intermediary class_3279).
package net.minecraft;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;

public class class_3279 {
    // Hands each folder or .zip in dir to the consumer (the stand-in has no pack factory: null).
    public static void method_45271(Path dir, class_8580 symlinkFinder, BiConsumer<Path, class_3288.class_7679> consumer) throws IOException {
        // symlinkFinder is ignored here; Minecraft's scan checks each entry with it.
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            for (Path p : entries) {
                if (Files.isDirectory(p) || p.getFileName().toString().endsWith(".zip")) consumer.accept(p, null);
            }
        }
    }
}
