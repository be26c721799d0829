// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a boss bar shown to the players added to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        // Color and overlay are dropped; the game keeps and shows them.
        super(name);
    }

    /** setVisible(boolean): the bar is shown through its players, so nothing to keep. */
    public void m_8321_(boolean visible) {
    }

    /** addPlayer(ServerPlayer). */
    public void m_6543_(ServerPlayer player) {
        if (players.add(player)) {
            player.getBossBars().add(this);
            System.out.println("[bossbar] " + name.getString() + ": shown to " + player.getName());
        }
    }

    /** removePlayer(ServerPlayer). */
    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) {
            player.getBossBars().remove(this);
            System.out.println("[bossbar] " + name.getString() + ": hidden from " + player.getName());
        }
    }

    /** removeAllPlayers(). */
    public void m_7706_() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            m_6539_(player);
        }
    }
}
