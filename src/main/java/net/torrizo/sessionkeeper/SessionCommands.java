/*
 * Registers the client-side command tree "session" with the subcommands status, login, refresh and
 * logout, where a bare /session also shows the status. register only adds a listener to
 * ClientCommandRegistrationCallback.EVENT, and the tree is built whenever that event fires, with
 * every handler sharing the same keeper. Each handler reports through the command source,
 * delegates the work to SessionKeeper and returns 1.
 */
package net.torrizo.sessionkeeper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

/**
 * {@code /session} im Chat.
 *
 * <p>Clientseitige Befehle laufen NICHT durch den Server, der Server bekommt davon also
 * nichts mit – und es wird auch keine Nachricht verschickt. Nur-Text-Anzeige im Chat.</p>
 */
@Environment(EnvType.CLIENT)
public final class SessionCommands {

    private SessionCommands() {
    }

    public static void register(SessionKeeper keeper) {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) ->
                dispatcher.register(ClientCommandManager.literal("session")
                        .executes(ctx -> status(ctx.getSource(), keeper))
                        .then(ClientCommandManager.literal("status")
                                .executes(ctx -> status(ctx.getSource(), keeper)))
                        .then(ClientCommandManager.literal("login")
                                .executes(ctx -> {
                                    // This feedback is sent first because startDeviceLogin returns
                                    // immediately and works on the background thread. If something
                                    // is already running, it only warns.
                                    ctx.getSource().sendFeedback(
                                            class_2561.method_43470("§7Starting Microsoft sign-in …"));
                                    keeper.startDeviceLogin();
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("refresh")
                                .executes(ctx -> {
                                    ctx.getSource().sendFeedback(
                                            class_2561.method_43470("§7Refreshing the session …"));
                                    // true marks the refresh as manual, so success is reported
                                    // even with notifyOnSuccess off. The returned future is
                                    // ignored, and when a refresh is already running nothing else
                                    // is shown beyond this feedback.
                                    keeper.refreshNow(true);
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("logout")
                                .executes(ctx -> {
                                    // Only the saved token is removed. The user currently in the
                                    // game is not touched, which is what the feedback below tells
                                    // the player.
                                    keeper.credentials().clear();
                                    ctx.getSource().sendFeedback(class_2561.method_43470(
                                            "§7Saved sign-in deleted. The current session stays valid until it expires."));
                                    return 1;
                                }))));
    }

    private static int status(FabricClientCommandSource src, SessionKeeper keeper) {
        // The prefix text is repeated here because Chat.PREFIX is private. Sending through the
        // source means this line produces no toast or log entry.
        src.sendFeedback(class_2561.method_43470("§7[§bSession§7]§r " + keeper.statusLine()));
        return 1;
    }
}
