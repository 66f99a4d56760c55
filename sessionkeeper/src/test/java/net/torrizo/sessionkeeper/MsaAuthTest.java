/*
 * Runs MsaAuth against the sign-in server of SignInStandIn, once with the launcher client id and
 * once with an own app id, so both endpoint sets are used. The first test covers device login,
 * refresh-token rotation and the chain to a Minecraft token and profile.
 */
package net.torrizo.sessionkeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class MsaAuthTest extends SignInStandIn {

	@Test
	void deviceFlowRefreshAndMinecraftLogin() throws Exception {
		MsaAuth auth = new MsaAuth(SessionConfig.LAUNCHER_CLIENT_ID);
		MsaAuth.DeviceCode code = auth.startDeviceLogin();
		assertEquals("ABCD-EFGH", code.userCode());
		long started = System.nanoTime();
		MsaAuth.MsaTokens first = auth.awaitDeviceLogin(code);
		// The first poll got authorization_pending, so a second one came an interval later.
		assertTrue(System.nanoTime() - started >= 2_000_000_000L);

		MsaAuth.MsaTokens second = auth.refresh(first.refreshToken());
		assertNotEquals(first.refreshToken(), second.refreshToken());
		// The server accepts a refresh token only once, so the one already exchanged is refused
		// with invalid_grant.
		assertEquals("invalid_grant", assertThrows(MsaAuth.AuthException.class, () -> auth.refresh(first.refreshToken())).errorCode());

		MsaAuth.MinecraftToken mc = auth.toMinecraftToken(second.accessToken());
		assertEquals(86400, mc.expiresInSeconds());
		// The Minecraft token is itself a JWT whose exp is within a minute of now plus the
		// reported 86400 seconds.
		assertTrue(Math.abs(Jwt.expiryEpochSeconds(mc.accessToken()).orElseThrow() - Instant.now().getEpochSecond() - 86400) < 60);
		assertEquals(new MsaAuth.Profile(ID, "Alex"), auth.fetchProfile(mc.accessToken()));
	}

	@Test
	void azureAppEndpointsAndTimeout() throws Exception {
		MsaAuth auth = new MsaAuth("own-azure-app");
		MsaAuth.DeviceCode code = auth.startDeviceLogin();
		assertEquals(server.baseUrl() + "/link", code.verificationUri());
		// With expiresIn 1 and interval 1, now + 1 s is not below now + 1 s, so expired_token
		// comes without any poll.
		assertEquals("expired_token", assertThrows(MsaAuth.AuthException.class,
				() -> auth.awaitDeviceLogin(new MsaAuth.DeviceCode(code.deviceCode(), "X", "u", 1, 1))).errorCode());
		// An unknown device code gets invalid_grant, which the poll loop rethrows instead of
		// waiting.
		assertEquals("invalid_grant", assertThrows(MsaAuth.AuthException.class,
				() -> auth.awaitDeviceLogin(new MsaAuth.DeviceCode("unknown", "X", "u", 1, 60))).errorCode());
	}
}
