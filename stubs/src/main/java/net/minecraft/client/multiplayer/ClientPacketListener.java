// Stand-in for the game's client (Minecraft 1.20.1), which can't be had here: the connection to the server; single-player hands commands to the integrated server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> server;

    public ClientPacketListener(Consumer<String> server) {
        this.server = server;
    }

    /** sendCommand(String): a command, without its slash, sent to the server. */
    public void m_246623_(String command) {
        server.accept(command);
    }
}
