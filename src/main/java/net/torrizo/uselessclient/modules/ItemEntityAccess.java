/*
 * Lets module code set hidden, tint and label, and read ground state, age and id.
 */
package net.torrizo.uselessclient.modules;

public interface ItemEntityAccess {
	void useless$set(boolean hidden, int tint, String label);
	boolean useless$onGround();
	int useless$age();
	String useless$itemId();
}
