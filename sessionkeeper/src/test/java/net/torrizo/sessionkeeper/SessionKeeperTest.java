/*
 * Tests when SessionKeeper refreshes and how failures are handled, against the sign-in server of
 * SignInStandIn. keeper builds a fresh client whose session token is an unsigned JWT expiring a
 * chosen number of seconds from now. It then starts a keeper over the config and credentials
 * loaded from the temp game directory. refreshNow returns a future that the tests await and that
 * yields true on success.
 */
package net.torrizo.sessionkeeper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_310;
import net.minecraft.class_320;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionKeeperTest extends SignInStandIn {

	@TempDir
	Path gameDir;

	/** A started keeper whose game session (of {@code player}) expires in {@code seconds}. */
	SessionKeeper keeper(UUID player, long seconds) throws Exception {
		FabricLoaderImpl.INSTANCE.load(getClass().getClassLoader(), gameDir);
		// Only the exp claim matters; Jwt reads the middle segment and never looks at the x parts.
		String jwt = "x." + JwtTest.b64("{\"exp\":" + (Instant.now().getEpochSecond() + seconds) + "}") + ".x";
		new class_310(gameDir.toFile(), new class_320("Player", player, jwt, Optional.empty(), Optional.empty()));
		SessionKeeper keeper = new SessionKeeper(SessionConfig.load(), CredentialStore.load());
		keeper.start();
		return keeper;
	}

	@Test
	void refreshIsDueOnlyCloseToTheExpiry() throws Exception {
		// A day-long session is far from its refresh point, while 600 s lies inside the default
		// 30-minute window, so the status says refresh is due.
		assertTrue(keeper(ID, 86400).secondsUntilRefresh() > 80000);
		SessionKeeper keeper = keeper(ID, 600);
		assertTrue(keeper.statusLine().matches("enabled, NOT signed in, session expires in \\d+ min, refresh is due"), keeper.statusLine());

		MsaAuth auth = new MsaAuth(keeper.config().clientId);
		// A real device login against the server provides the refresh token that refreshNow uses.
		keeper.credentials().store(auth.awaitDeviceLogin(auth.startDeviceLogin()).refreshToken());
		String before = keeper.credentials().refreshToken();
		assertTrue(keeper.refreshNow(false).get(10, TimeUnit.SECONDS));
		// The new token from the stand-in is valid 24 h, and the rotated refresh token is saved.
		assertTrue(keeper.secondsUntilRefresh() > 80000, keeper.statusLine());
		assertFalse(before.equals(CredentialStore.load().refreshToken()));

		// Same sign-in, but another player in the game: refused, the saved sign-in stays.
		keeper = keeper(UUID.randomUUID(), 600);
		// A random UUID is a different player from Alex, who owns the saved sign-in.
		assertFalse(keeper.refreshNow(false).get(10, TimeUnit.SECONDS));
		assertTrue(keeper.credentials().hasToken());
		assertTrue(keeper.statusLine().contains("last error: The saved sign-in belongs to Alex, but you are playing as Player"), keeper.statusLine());
	}

	@Test
	void oauthFailureClearsTheSignInOtherErrorsKeepIt() throws Exception {
		SessionKeeper keeper = keeper(ID, 600);
		keeper.credentials().store("rt-unknown");
		// Nothing answers on port 1 of the loopback here, so the connection fails and send reports
		// the host as not reachable.
		System.setProperty(MsaAuth.BASE_PROPERTY, "http://127.0.0.1:1");
		try {
			assertFalse(keeper.refreshNow(false).get(10, TimeUnit.SECONDS));
		} finally {
			// Restored in finally so the second refresh and later tests reach the server again.
			System.setProperty(MsaAuth.BASE_PROPERTY, server.baseUrl());
		}
		assertTrue(keeper.credentials().hasToken());
		assertTrue(keeper.statusLine().endsWith("last error: 127.0.0.1 is not reachable (java.net.ConnectException)"), keeper.statusLine());

		// Now the server answers and refuses rt-unknown; that OAuth refusal clears the sign-in and
		// deletes its file.
		assertFalse(keeper.refreshNow(false).get(10, TimeUnit.SECONDS));
		assertFalse(keeper.credentials().hasToken());
		assertFalse(Files.exists(CredentialStore.path()));
		assertTrue(keeper.statusLine().endsWith("last error: The refresh token is unknown, revoked or already used."), keeper.statusLine());
	}
}
