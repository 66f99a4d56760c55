// Stand-in for Minecraft's ScreenshotRecorder (intermediary class_318): a blank PNG of the window size, and beside it
// <name>.txt with the strings drawn in the last frame (class_332.frameStrings()), one per line.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

public class class_318 {
    public static void method_1659(File gameDir, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        // A second screenshot in the same second overwrites the first here, while the game adds
        // _2, _3 and so on to the name.
        String name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png";
        Path dir = gameDir.toPath().resolve("screenshots");
        method_1663(framebuffer, image -> {
            try (image) {
                Files.createDirectories(dir);
                image.method_4314(dir.resolve(name));
                messageReceiver.accept(class_2561.method_43470("Saved screenshot as " + name));
            } catch (Exception e) {
                messageReceiver.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
            }
        });
    }

    public static void method_1663(class_276 framebuffer, Consumer<class_1011> callback) {
        class_310 client = class_310.method_1551();
        class_1041 window = client == null ? null : client.method_22683();
        List<String> strings = class_332.frameStrings();
        callback.accept(new class_1011(window == null ? 1280 : window.method_4489(), window == null ? 720 : window.method_4506(), false) {
            @Override
            public void method_4314(Path path) throws IOException {
                super.method_4314(path);
                String file = path.getFileName().toString();
                Files.write(path.resolveSibling((file.endsWith(".png") ? file.substring(0, file.length() - 4) : file) + ".txt"), strings);
            }
        });
    }
}
