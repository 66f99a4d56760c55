/*
 * Checks that Jwt reads the exp claim of a three-part token and gives empty for each malformed
 * input.
 */
package net.torrizo.sessionkeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class JwtTest {

	/**
	 * Encodes a JWT segment: URL-safe base64 without padding; SessionKeeperTest reuses it to build
	 * tokens.
	 */
	static String b64(String json) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void readsExpAndGivesEmptyForGarbage() {
		assertEquals(OptionalLong.of(1893456000L), Jwt.expiryEpochSeconds(b64("{\"alg\":\"none\"}") + "." + b64("{\"sub\":\"x\",\"exp\":1893456000}") + ".sig"));
		// In order: null, empty, two inputs without a dot, a payload that is not base64, a payload
		// without exp, and a JSON array as payload.
		for (String bad : Arrays.asList(null, "", "0", "FabricMC", "a.!!!.c", "a." + b64("{\"sub\":\"x\"}") + ".c", "a." + b64("[1]"))) {
			assertTrue(Jwt.expiryEpochSeconds(bad).isEmpty(), String.valueOf(bad));
		}
	}
}
