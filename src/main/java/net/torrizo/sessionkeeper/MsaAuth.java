/*
 * Talks to the Microsoft sign-in service and then to Xbox Live, XSTS and the Minecraft services,
 * over one shared HttpClient. Device login or a saved refresh token yields MSA tokens.
 * toMinecraftToken turns the access token into a Minecraft token through three posts, and
 * fetchProfile reads the profile with it. Every request goes through form or post to send, which
 * parses the JSON reply and turns errors into AuthException or IOException. Whether the launcher
 * id is in use picks host, token path, scope and ticket prefix.
 */
package net.torrizo.sessionkeeper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.StringJoiner;
import java.util.UUID;

/**
 * Microsoft sign-in (device code, refresh token) and the chain Xbox Live → XSTS → Minecraft.
 *
 * <p>The system property {@value #BASE_PROPERTY} (e.g. {@code http://127.0.0.1:8765}) sends every
 * request to that one host instead of the real sign-in hosts.</p>
 */
final class MsaAuth {

	static final String BASE_PROPERTY = "sessionkeeper.authBase";

	/**
	 * Shared by all instances; a connection must open within 15 seconds, and send adds a 30-second
	 * limit per request.
	 */
	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build();

	record DeviceCode(String deviceCode, String userCode, String verificationUri, int interval, int expiresIn) {
	}

	record MsaTokens(String accessToken, String refreshToken) {
	}

	record MinecraftToken(String accessToken, long expiresInSeconds) {
	}

	record Profile(UUID uuid, String name) {
	}

	/** A refusal by one of the services; {@link #errorCode()} is the OAuth {@code error} (never null). */
	static class AuthException extends Exception {
		private final String errorCode;

		AuthException(String errorCode, String message) {
			super(message == null || message.isBlank() ? errorCode : message);
			// A null code becomes "unknown"; a null or blank message falls back to the code given.
			this.errorCode = errorCode == null ? "unknown" : errorCode;
		}

		String errorCode() {
			return errorCode;
		}
	}

	private final String clientId;
	/** The launcher's id signs in at login.live.com, an own Azure app at login.microsoftonline.com. */
	private final boolean launcher;
	/**
	 * Read once at construction, so an instance keeps the value the property had then.
	 */
	private final String base = System.getProperty(BASE_PROPERTY);

	MsaAuth(String clientId) {
		this.clientId = clientId;
		this.launcher = SessionConfig.LAUNCHER_CLIENT_ID.equals(clientId);
	}

	DeviceCode startDeviceLogin() throws Exception {
		JsonObject o = form(launcher ? url("login.live.com", "/oauth20_connect.srf")
						: url("login.microsoftonline.com", "/consumers/oauth2/v2.0/devicecode"),
				"client_id", clientId, "scope", scope(), "response_type", "device_code");
		// Missing keys give null through str; interval defaults to 5 and expires_in to 900
		// seconds.
		return new DeviceCode(str(o, "device_code"), str(o, "user_code"), str(o, "verification_uri"),
				o.has("interval") ? o.get("interval").getAsInt() : 5, o.has("expires_in") ? o.get("expires_in").getAsInt() : 900);
	}

	/** Polls until the user has entered the code; blocks the calling thread meanwhile. */
	MsaTokens awaitDeviceLogin(DeviceCode code) throws Exception {
		// Polling stops before a sleep would pass the deadline. Example: interval 1 and expiresIn
		// 1: now + 1 s is not below now + 1 s, so no poll happens and expired_token follows.
		long deadline = System.nanoTime() + code.expiresIn() * 1_000_000_000L;
		// At least one second between polls, even if the service sends 0.
		int interval = Math.max(1, code.interval());
		while (System.nanoTime() + interval * 1_000_000_000L < deadline) {
			Thread.sleep(interval * 1000L);
			try {
				return tokens(form(tokenUrl(), "grant_type", "urn:ietf:params:oauth:grant-type:device_code",
						"client_id", clientId, "device_code", code.deviceCode()));
			} catch (AuthException e) {
				// authorization_pending polls again, slow_down lengthens every later wait by 5
				// seconds (5 becomes 10), and any other code, such as invalid_grant, ends the
				// wait.
				switch (e.errorCode()) {
					case "authorization_pending" -> {
					}
					case "slow_down" -> interval += 5;
					default -> throw e;
				}
			}
		}
		throw new AuthException("expired_token", "The sign-in code expired before it was entered.");
	}

	MsaTokens refresh(String refreshToken) throws Exception {
		// The result carries the refresh token the service returned, which can differ from the one
		// passed in.
		return tokens(form(tokenUrl(), "grant_type", "refresh_token", "client_id", clientId,
				"refresh_token", refreshToken, "scope", scope()));
	}

	MinecraftToken toMinecraftToken(String msaAccessToken) throws Exception {
		// First post: the MSA access token becomes an Xbox Live user token; the ticket prefix is
		// t= for the launcher id and d= for an own app.
		JsonObject xbl = post(url("user.auth.xboxlive.com", "/user/authenticate"), obj(
				"Properties", obj("AuthMethod", "RPS", "SiteName", "user.auth.xboxlive.com",
						"RpsTicket", (launcher ? "t=" : "d=") + msaAccessToken),
				"RelyingParty", "http://auth.xboxlive.com", "TokenType", "JWT"));
		JsonArray userTokens = new JsonArray();
		userTokens.add(str(xbl, "Token"));
		// Second post: that user token is authorized for the Minecraft services relying party,
		// giving the XSTS token and the user hash.
		JsonObject xsts = post(url("xsts.auth.xboxlive.com", "/xsts/authorize"), obj(
				"Properties", obj("SandboxId", "RETAIL", "UserTokens", userTokens),
				"RelyingParty", "rp://api.minecraftservices.com/", "TokenType", "JWT"));
		String uhs = str(xsts.getAsJsonObject("DisplayClaims").getAsJsonArray("xui").get(0).getAsJsonObject(), "uhs");
		// Third post: the identity token joins the user hash of the first xui claim and the XSTS
		// token; expires_in defaults to 86400 seconds.
		JsonObject mc = post(url("api.minecraftservices.com", "/authentication/login_with_xbox"),
				obj("identityToken", "XBL3.0 x=" + uhs + ";" + str(xsts, "Token")));
		return new MinecraftToken(str(mc, "access_token"), mc.has("expires_in") ? mc.get("expires_in").getAsLong() : 86400);
	}

	Profile fetchProfile(String mcAccessToken) throws Exception {
		JsonObject o = send(HttpRequest.newBuilder(URI.create(url("api.minecraftservices.com", "/minecraft/profile")))
				.header("Authorization", "Bearer " + mcAccessToken));
		// The service sends the id as 32 hex digits without dashes.
		String id = str(o, "id").replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})", "$1-$2-$3-$4-$5");
		return new Profile(UUID.fromString(id), str(o, "name"));
	}

	// ------------------------------------------------------------------ HTTP

	private String url(String realHost, String path) {
		// Without a base, the real host is used over https. Otherwise every host collapses onto
		// the base, with its trailing slashes stripped so the path's leading slash joins without
		// doubling.
		return (base == null || base.isBlank() ? "https://" + realHost : base.replaceAll("/+$", "")) + path;
	}

	private String tokenUrl() {
		return launcher ? url("login.live.com", "/oauth20_token.srf") : url("login.microsoftonline.com", "/consumers/oauth2/v2.0/token");
	}

	private String scope() {
		return launcher ? "service::user.auth.xboxlive.com::MBI_SSL" : "XboxLive.signin offline_access";
	}

	private static MsaTokens tokens(JsonObject o) {
		return new MsaTokens(str(o, "access_token"), str(o, "refresh_token"));
	}

	private static JsonObject form(String url, String... pairs) throws Exception {
		StringJoiner body = new StringJoiner("&");
		for (int i = 0; i < pairs.length; i += 2) {
			// Only values are URL-encoded, keys go in as written; pairs alternates key and value,
			// so its length must be even.
			body.add(pairs[i] + "=" + URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		return send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
	}

	private static JsonObject post(String url, JsonObject json) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(json.toString())));
	}

	/** Error replies become an AuthException where the service names the reason, else an IOException. */
	private static JsonObject send(HttpRequest.Builder request) throws Exception {
		// Accept and the 30-second timeout are added here, whichever builder made the request.
		HttpRequest req = request.header("Accept", "application/json").timeout(Duration.ofSeconds(30)).build();
		HttpResponse<String> r;
		try {
			// Only IOException is wrapped, with the host first, so a refused connection reads as
			// host is not reachable followed by the exception class.
			r = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
		} catch (IOException e) {
			// java.net.http often leaves the message empty (e.g. a refused connection).
			throw new IOException(req.uri().getHost() + " is not reachable (" + e + ")", e);
		}
		JsonObject o;
		try {
			// An empty, non-JSON or non-object body becomes an empty object, so the error checks
			// below fall through to the plain HTTP error.
			o = JsonParser.parseString(r.body()).getAsJsonObject();
		} catch (RuntimeException e) {
			o = new JsonObject();
		}
		// Any 2xx returns the parsed object; if the body was unparseable, every str lookup on it
		// gives null.
		if (r.statusCode() / 100 == 2) {
			return o;
		}
		// Checked before the JSON fields: only a 404 from the profile path is reported as an
		// account without Minecraft.
		if (r.statusCode() == 404 && req.uri().getPath().endsWith("/minecraft/profile")) {
			throw new AuthException("no_minecraft", "This Microsoft account does not own Minecraft.");
		}
		// Xbox Live refusals carry XErr and get an xsts_ prefix; OAuth refusals carry error and
		// error_description.
		if (o.has("XErr")) {
			throw new AuthException("xsts_" + o.get("XErr").getAsString(), "Xbox Live refused the sign-in (XErr " + o.get("XErr").getAsString() + ").");
		}
		if (o.has("error")) {
			throw new AuthException(str(o, "error"), str(o, "error_description"));
		}
		// Everything else, such as a 500 with an HTML body, becomes an IOException naming the
		// status, host and path.
		throw new IOException("HTTP " + r.statusCode() + " from " + req.uri().getHost() + req.uri().getPath());
	}

	private static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			// Values are either a JsonElement, kept as is, or a String, wrapped as a primitive;
			// keys must be String.
			o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement e ? e : new JsonPrimitive((String) pairs[i + 1]));
		}
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		// Missing and JSON null both give null; other values go through getAsString.
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
