package net.torrizo.uselessclient.modules;

/**
 * Relay server addresses: the remote relay and a local one.
 */
public final class ServerUrls {

    public static final String RELAY_URL = "wss://network-relay.example";
    /**
     * Plain ws on loopback, unlike the wss remote address.
     */
    public static final String LOCAL_RELAY_URL = "ws://127.0.0.1:47900";

    private ServerUrls() {}
}
