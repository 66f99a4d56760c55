// Stand-in for Minecraft's NetworkUtils (intermediary class_3521).
package net.minecraft;

import java.io.IOException;
import java.net.ServerSocket;

public class class_3521 {
    // A free local port (25564 if none can be found).
    public static int method_15302() {
        try (ServerSocket socket = new ServerSocket(0)) { return socket.getLocalPort(); } catch (IOException e) { return 25564; }
    }
}
