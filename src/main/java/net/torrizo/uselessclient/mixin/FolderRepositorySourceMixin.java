package net.torrizo.uselessclient.mixin;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_3264;
import net.minecraft.class_3279;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_8580;
import net.minecraft.class_9224;
import net.minecraft.class_9225;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.PackOrganizerModule;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scans one level deeper for resource packs, so packs inside a subfolder of
 * {@code resourcepacks/} show up directly. Only does anything while Pack
 * Organizer is on.
 *
 * <p>Subfolders that are packs themselves (they hold a {@code pack.mcmeta})
 * are skipped; the regular listing already covers them.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_3279.class)
public class FolderRepositorySourceMixin {

    @Shadow @Final private Path field_14218;
    @Shadow @Final private class_3264 field_40045;
    @Shadow @Final private class_5352 field_25345;
    @Shadow @Final private class_8580 field_45054;
    @Shadow @Final private static class_9225 field_49034;

    /**
     * Runs at TAIL, so subfolder packs reach the consumer after the regular top-level listing.
     */
    @Inject(method = "method_14453", at = @At("TAIL"))
    private void useless$subfolders(Consumer<class_3288> consumer, CallbackInfo ci) {
        PackOrganizerModule m = ModuleManager.getModule(PackOrganizerModule.class);
        // An absent module counts as off.
        if (m == null || !m.isActive()) return;
        // Only for the class_3264.field_14188 pack type, and only when the root is an existing
        // directory; otherwise there is nothing to scan.
        if (field_40045 != class_3264.field_14188 || !Files.isDirectory(field_14218)) return;

        // The filter keeps directories only, so loose files in the root are never handled here.
        try (DirectoryStream<Path> sub = Files.newDirectoryStream(field_14218, Files::isDirectory)) {
            for (Path dir : sub) {
                // A folder holding pack.mcmeta is itself a pack and is already listed by the
                // regular scan.
                if (Files.exists(dir.resolve("pack.mcmeta"))) continue;
                String folder = dir.getFileName().toString();
                // "subfolder/filename" keeps the ids of inner packs apart from
                // the ones at the top level.
                class_3279.method_45271(dir, field_45054, (p, r) -> {
                    String n = p.getFileName().toString();
                    // For example, pack a.zip inside folder pvp gets the id file/pvp/a.zip.
                    class_9224 info = new class_9224(
                            "file/" + folder + "/" + n,
                            class_2561.method_43470(n),
                            field_25345,
                            Optional.empty()
                    );
                    class_3288 pack = class_3288.method_45275(info, r, field_40045, field_49034);
                    // method_45275 may return null, so only non-null packs reach the consumer.
                    if (pack != null) consumer.accept(pack);
                });
            }
        } catch (IOException ignored) {
            // A folder we cannot even list has nothing to contribute.
        }
    }
}
