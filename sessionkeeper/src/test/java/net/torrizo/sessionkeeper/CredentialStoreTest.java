/*
 * Checks CredentialStore's round trip in a fresh temporary game directory: a non-blank token is
 * saved with owner-only POSIX permissions, blank and null tokens are ignored, clear removes the
 * file, and unusable files load as no token.
 */
package net.torrizo.sessionkeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CredentialStoreTest {

	@Test
	void storesLoadsIgnoresBlankAndClears(@TempDir Path gameDir) throws IOException {
		FabricLoaderImpl.INSTANCE.load(getClass().getClassLoader(), gameDir);
		CredentialStore store = CredentialStore.load();
		assertFalse(store.hasToken());
		store.store("rt-1");
		// Neither this call nor the next replaces rt-1, as the reload below shows.
		store.store(" ");
		store.store(null);
		assertEquals("rt-1", CredentialStore.load().refreshToken());
		// getPosixFilePermissions needs a POSIX file system.
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(CredentialStore.path())));

		store.clear();
		assertFalse(store.hasToken());
		assertFalse(Files.exists(CredentialStore.path()));

		// A blank token, a JSON null and unparseable text must each load as no token.
		for (String bad : new String[] {"{\"refreshToken\":\" \"}", "{\"refreshToken\":null}", "garbage{"}) {
			Files.writeString(CredentialStore.path(), bad);
			assertFalse(CredentialStore.load().hasToken(), bad);
		}
	}
}
