/*
 * Starts one sign-in server per test class on a free port for player Alex and points MsaAuth at it
 * through the system property; afterwards the property is cleared and the server stopped.
 */
package net.torrizo.sessionkeeper;

import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.signin.SignInServer;

/** Base of the tests that sign in: the sign-in stand-in (player Alex, {@link #ID}) runs for the test class, MsaAuth pointed at it. */
abstract class SignInStandIn {

	/**
	 * Fixed for the whole JVM, so every subclass expects the same UUID.
	 */
	static final UUID ID = UUID.randomUUID();
	static SignInServer server;

	@BeforeAll
	static void startSignIn() throws Exception {
		server = SignInServer.start(0, "Alex", ID);
		System.setProperty(MsaAuth.BASE_PROPERTY, server.baseUrl());
	}

	@AfterAll
	static void stopSignIn() {
		System.clearProperty(MsaAuth.BASE_PROPERTY);
		server.stop();
	}
}
