/*
 * Full-screen viewer that points ScreenStream at one target UUID when it opens. Each frame it
 * paints black, lets ScreenStream draw into the whole screen and overlays a LIVE badge, the
 * target's display name and a hint. Closing only returns to the parent and leaves the target set.
 */
package net.torrizo.uselessclient.modules;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/**
 * Full-screen view of a party member's screen stream. Leaving keeps the stream target, so the
 * small Stream Preview takes over outside this screen.
 */
public class StreamScreen extends class_437 {
    private final @Nullable class_437 parent;
    private final UUID target;

    public StreamScreen(@Nullable class_437 parent, UUID target) {
        super(class_2561.method_43470("Stream"));
        this.parent = parent;
        this.target = target;
    }

    @Override
    protected void method_25426() {
        // The target is set here, not in the constructor, so it is applied again each time the
        // screen is initialised.
        ScreenStream.setTarget(target);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xFF000000);
        // While render returns false, no frame has been drawn and the waiting text is centred
        // instead.
        if (!ScreenStream.render(graphics, 0, 0, field_22789, field_22790)) {
            DrawUtil.drawCenteredString(graphics, "Waiting for video ...", field_22789 / 2, field_22790 / 2 - 4, 0xFF8A94A8);
        }
        DrawUtil.fillRoundedRect(graphics, 8, 8, 30, 12, 3, 0xFFE5484D);
        DrawUtil.drawCenteredString(graphics, "LIVE", 23, 10, 0xFFFFFFFF);
        graphics.method_51433(field_22793, NetworkSync.getDisplayName(target), 44, 10, 0xFFF5F7FB, true);
        DrawUtil.drawString(graphics, "Esc to go back", 8, field_22790 - 14, 0x80FFFFFF);
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Only the screen changes here; ScreenStream's target is left as it was, and the parent is
        // passed on even when it is null.
        field_22787.method_1507(parent);
    }
}
