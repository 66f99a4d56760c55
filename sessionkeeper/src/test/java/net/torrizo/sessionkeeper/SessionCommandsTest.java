/*
 * Drives the session client commands end to end. It initializes the mod in a temp game directory,
 * fires client start and registers the commands into a fresh Brigadier dispatcher. It then runs
 * status, login, status, refresh, logout and refresh in that order. Chat is captured by
 * redirecting System.out. After each command, expect runs queued client tasks until the wanted
 * lines appear, then clears the buffer so each step sees only its own lines.
 */
package net.torrizo.sessionkeeper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_310;
import net.minecraft.class_320;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionCommandsTest extends SignInStandIn {

	/**
	 * Receives System.out during the test; expect reads it and resets it after each match.
	 */
	final ByteArrayOutputStream chat = new ByteArrayOutputStream();
	/**
	 * The client whose queued tasks expect runs; it is set before any command is executed.
	 */
	class_310 mc;

	@Test
	void loginStatusRefreshAndLogout(@TempDir Path gameDir) throws Exception {
		PrintStream stdout = System.out;
		// The chat HUD stand-in prints every line it gets as "[CHAT] ...".
		System.setOut(new PrintStream(chat, true, StandardCharsets.UTF_8));
		try {
			FabricLoaderImpl.INSTANCE.load(getClass().getClassLoader(), gameDir);
			mc = new class_310(gameDir.toFile(), new class_320("Alex", ID, "0", Optional.empty(), Optional.empty()));
			new SessionKeeperClient().onInitializeClient();
			// onInitializeClient has already written the config file.
			assertTrue(Files.exists(SessionConfig.path()));
			ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(mc);
			CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
			ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
			FabricClientCommandSource source = new FabricClientCommandSource() {
			};

			dispatcher.execute("session", source);
			expect("enabled, NOT signed in, session expires in ", ", refresh in ");
			dispatcher.execute("session login", source);
			expect("Starting Microsoft sign-in", "Enter this code: ABCD-EFGH", "Signed in. I will keep the session fresh",
					"Session refreshed – valid again for 2");
			dispatcher.execute("session status", source);
			expect("enabled, signed in, session expires in 2", ", last refreshed ");
			dispatcher.execute("session refresh", source);
			expect("Refreshing the session", "Session refreshed – valid again for 2");
			dispatcher.execute("session logout", source);
			// Logout must also delete the credential file, checked on the next line.
			expect("Saved sign-in deleted.");
			assertFalse(Files.exists(CredentialStore.path()));
			dispatcher.execute("session refresh", source);
			expect("No saved sign-in.");
		} finally {
			// stdout is restored even when an assertion fails, so later tests print normally.
			System.setOut(stdout);
		}
	}

	/** Runs the client's queued tasks until the chat shows every text (in order), then forgets the chat so far. */
	void expect(String... texts) throws InterruptedException {
		// Up to 100 rounds with 100 ms sleeps, about ten seconds before giving up.
		for (int i = 0; i < 100; i++) {
			mc.runTasks();
			String seen = chat.toString(StandardCharsets.UTF_8);
			int at = 0;
			for (String text : texts) {
				// Each text is searched from where the previous one started, and once one is
				// missing at stays -1. Example: with "A B" seen, A then B give 0 then 2; B then A
				// searches A from 2 and fails.
				at = at < 0 ? -1 : seen.indexOf(text, at);
			}
			if (at >= 0) {
				chat.reset();
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("chat lacks " + String.join(" / ", texts) + " in:\n" + chat.toString(StandardCharsets.UTF_8));
	}
}
