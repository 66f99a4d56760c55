/*
 * Extracts the exp claim from the payload segment of a JWT and turns every parse failure into an
 * empty result.
 */
package net.torrizo.sessionkeeper;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.OptionalLong;

/** Reads claims of a JWT without checking its signature. */
final class Jwt {

	private Jwt() {
	}

	/** The {@code exp} claim (Unix seconds); empty for anything that is not a JWT with one. */
	static OptionalLong expiryEpochSeconds(String token) {
		try {
			// Index 1 is the segment after the first dot; input without a dot fails here with an
			// index error, caught below.
			String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
			return OptionalLong.of(JsonParser.parseString(payload).getAsJsonObject().get("exp").getAsLong());
		} catch (RuntimeException e) {
			// null, a dev token such as "0", bad base64 or JSON, no exp claim
			return OptionalLong.empty();
		}
	}
}
