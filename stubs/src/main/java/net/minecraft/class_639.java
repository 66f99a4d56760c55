// Stand-in for Minecraft's ServerAddress (intermediary class_639).
package net.minecraft;

public class class_639 {
    private final String host;
    private final int port;

    private class_639(String host, int port) { this.host = host; this.port = port; }

    // "host[:port]", port 25565 when absent or not a number.
    public static class_639 method_2950(String address) {
        int i = address.lastIndexOf(':');
        // A port that does not parse keeps the whole string as the host, whereas Minecraft returns
        // its INVALID address.
        if (i > 0) try { return new class_639(address.substring(0, i), Integer.parseInt(address.substring(i + 1))); } catch (NumberFormatException ignored) {}
        return new class_639(address, 25565);
    }
}
