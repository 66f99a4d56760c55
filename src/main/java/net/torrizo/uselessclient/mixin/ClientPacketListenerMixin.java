/*
 * Taps client packet handlers to feed statistics and combat modules, mostly at TAIL, after the
 * handler has processed the packet. Hooks that resolve an entity id first check that the client's
 * field_1687 is not null, since no lookup is possible without it. Two separate injections target
 * method_11148: one records totem pops for status 35, the other forwards every status to
 * CombatTracker, so a single packet can reach both modules. The pickup hook alone runs at HEAD,
 * before the handler acts on the packet.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1542;
import net.minecraft.class_2616;
import net.minecraft.class_2663;
import net.minecraft.class_2668;
import net.minecraft.class_2672;
import net.minecraft.class_2761;
import net.minecraft.class_2767;
import net.minecraft.class_2775;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.torrizo.uselessclient.modules.CombatTracker;
import net.torrizo.uselessclient.modules.FrameStats;
import net.torrizo.uselessclient.modules.InputTracker;
import net.torrizo.uselessclient.modules.InventoryModule;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.TotemAnimationModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class ClientPacketListenerMixin {

    @Inject(method = "method_11128", at = @At("TAIL"))
    private void useless$perfChunk(class_2672 packet, CallbackInfo ci) {
        // Called once per handled packet of this type, after the handler has finished.
        FrameStats.onChunkRebuilt();
    }

    /**
     * Feed the TPS estimate with the server's time update packets.
     */
    @Inject(method = "method_11079", at = @At("TAIL"))
    private void useless$tps(class_2761 packet, CallbackInfo ci) {
        InputTracker.updateTps(packet.comp_3219());
    }

    @Inject(method = "method_11148", at = @At("TAIL"))
    private void useless$totemPop(class_2663 packet, CallbackInfo ci) {
        // Status 35 is the totem-of-undying use animation.
        class_310 client = class_310.method_1551();
        // A null world or an id with no matching entity records nothing; method_11469 is called
        // twice, once for this check and once for the id.
        if (packet.method_11470() == 35 && client.field_1687 != null
                && packet.method_11469(client.field_1687) != null) {
            // Only the entity's method_5628 id is recorded, not the entity itself.
            TotemAnimationModule.recordPop(packet.method_11469(client.field_1687).method_5628());
        }
    }

    /**
     * Forward entity status events to the combat tracker.
     */
    @Inject(method = "method_11148", at = @At("TAIL"))
    private void useless$combatEntityEvent(class_2663 packet, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            // Unlike the totem hook, the entity is not null-checked here, so onEntityStatus can
            // receive null for an unknown id.
            CombatTracker.onEntityStatus(packet.method_11469(client.field_1687), packet.method_11470());
        }
    }

    @Inject(method = "method_11160", at = @At("TAIL"))
    private void useless$combatAnimate(class_2616 packet, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            // The animation id; onCrit counts only action 4 (critical hit).
            CombatTracker.onCrit(client.field_1687.method_8469(packet.method_11269()), packet.method_11267());
        }
    }

    @Inject(method = "method_11085", at = @At("TAIL"))
    private void useless$combatArrow(class_2668 packet, CallbackInfo ci) {
        // Only packets whose method_11491 equals field_25651 count; this check needs no world.
        if (packet.method_11491() == class_2668.field_25651) {
            CombatTracker.onArrowHit();
        }
    }

    @Inject(method = "method_11146", at = @At("TAIL"))
    private void useless$combatSound(class_2767 packet, CallbackInfo ci) {
        // Every sound packet goes through; CombatTracker receives the sound's comp_349 value and
        // three more packet values and decides what counts as a shield break.
        CombatTracker.onShieldBreakSound(packet.method_11894().comp_349(), packet.method_11890(),
                packet.method_11889(), packet.method_11893());
    }

    @Inject(method = "method_11150", at = @At("HEAD"))
    private void useless$pickup(class_2775 packet, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Leaves early unless method_18854 is true, a world and a local player exist, and the
        // packet's method_11912 id is the local player's, so pickups by other entities are
        // ignored.
        if (!client.method_18854() || client.field_1687 == null || client.field_1724 == null
                || packet.method_11912() != client.field_1724.method_5628()) {
            return;
        }
        // If the id resolves to nothing or to something other than a class_1542, nothing happens.
        if (client.field_1687.method_8469(packet.method_11915()) instanceof class_1542 itemEntity) {
            InventoryModule module = ModuleManager.getModule(InventoryModule.class);
            if (module != null) {
                // With the module absent the pickup is dropped; otherwise it gets the item
                // entity's method_6983 value and the packet's method_11913 value.
                module.onPickup(itemEntity.method_6983(), packet.method_11913());
            }
        }
    }
}
