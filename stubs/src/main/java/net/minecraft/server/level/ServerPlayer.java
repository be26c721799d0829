// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a player on the server, who is shown chat lines.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final String name;
    private final int permissionLevel;
    private final List<String> chat = new ArrayList<>();
    private final List<ServerBossEvent> bossBars = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level);
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public String getName() {
        return name;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    /** sendSystemMessage(Component): a chat line to this player. */
    public void m_213846_(Component message) {
        chat.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }

    /** Every chat line this player was shown, oldest first. */
    public List<String> getChat() {
        return chat;
    }

    /** The boss bars this player is shown. */
    public List<ServerBossEvent> getBossBars() {
        return bossBars;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(name, permissionLevel, serverLevel(), this);
    }
}
