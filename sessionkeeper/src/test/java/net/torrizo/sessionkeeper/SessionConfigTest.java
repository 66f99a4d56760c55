/*
 * Checks how SessionConfig.load repairs its file in a fresh temp game directory per test. Numbers
 * are clamped, a blank client id falls back to the default and a given one is trimmed. A missing
 * or unparseable file gives the defaults, and in every case the file is rewritten with the values
 * in effect.
 */
package net.torrizo.sessionkeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionConfigTest {

	@TempDir
	Path gameDir;

	@BeforeEach
	void load() throws IOException {
		// Runs before each test, so each test's load first sees a directory without a config file.
		FabricLoaderImpl.INSTANCE.load(getClass().getClassLoader(), gameDir);
	}

	@Test
	void clampsTrimsAndRewritesTheFile() throws IOException {
		Files.writeString(SessionConfig.path(), "{\"refreshBeforeMinutes\":0,\"checkIntervalSeconds\":99999,\"clientId\":\"  \"}");
		SessionConfig c = SessionConfig.load();
		// The bounds are 5 to 720 minutes and 15 to 3600 seconds: 0 becomes 5 and 99999 becomes
		// 3600 here, and 1000 becomes 720 and 1 becomes 15 below.
		assertEquals(5, c.refreshBeforeMinutes);
		assertEquals(3600, c.checkIntervalSeconds);
		assertEquals(SessionConfig.DEFAULT_CLIENT_ID, c.clientId);
		String file = Files.readString(SessionConfig.path());
		// notifyOnSuccess was not in the input, so the rewrite also adds missing keys with their
		// defaults.
		assertTrue(file.contains("\"refreshBeforeMinutes\": 5") && file.contains("\"notifyOnSuccess\": true"), file);

		Files.writeString(SessionConfig.path(), "{\"refreshBeforeMinutes\":1000,\"checkIntervalSeconds\":1,\"clientId\":\" own-app \"}");
		c = SessionConfig.load();
		assertEquals(720, c.refreshBeforeMinutes);
		assertEquals(15, c.checkIntervalSeconds);
		assertEquals("own-app", c.clientId);
	}

	@Test
	void missingOrBrokenFileGivesTheDefaults() throws IOException {
		assertEquals(30, SessionConfig.load().refreshBeforeMinutes);
		assertTrue(Files.readString(SessionConfig.path()).contains("\"checkIntervalSeconds\": 60"));
		// Unparseable JSON is treated like a missing file and replaced.
		Files.writeString(SessionConfig.path(), "[1, 2");
		assertEquals(60, SessionConfig.load().checkIntervalSeconds);
		assertTrue(Files.readString(SessionConfig.path()).contains("\"enabled\": true"));
	}
}
