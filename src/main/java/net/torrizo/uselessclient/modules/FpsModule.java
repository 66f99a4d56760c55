/*
 * HUD module that reads a frame count from the client on each render and draws it as boxed text in
 * one of three formats, and is enabled by default.
 */
package net.torrizo.uselessclient.modules;

public class FpsModule extends HudModule {
    private final ChoiceSetting format = addModeSetting("format", "Format", "123 FPS", new String[]{"123 FPS", "FPS: 123", "123"});

    public FpsModule() {
        super("fps", "FPS", "Display your frames per second", () -> net.minecraft.class_1802.field_8557, 0.005, 0.010, Category.PVP);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    @Override
    public void render(net.minecraft.class_332 g, boolean preview) {
        int fps = client.method_47599();
        // The choice is matched on its exact display string, so any value other than the two
        // listed cases, including "123 FPS", falls to the "N FPS" form.
        String text = switch (format.getValue()) {
            case "FPS: 123" -> "FPS: " + fps;
            case "123" -> String.valueOf(fps);
            default -> fps + " FPS";
        };
        drawBoxedText(g, text);
    }
}
