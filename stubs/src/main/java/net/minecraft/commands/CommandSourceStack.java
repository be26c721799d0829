// Stand-in for the game (Minecraft 1.20.1), which can't be had here: who runs a command: a player or the console, with a permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final String name;
    private final int permissionLevel;
    private final ServerLevel level;
    private final ServerPlayer player;

    public CommandSourceStack(String name, int permissionLevel, ServerLevel level, ServerPlayer player) {
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.level = level;
        this.player = player;
    }

    /** hasPermission(int level). */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getLevel(). */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPlayer(): null for the console. */
    public ServerPlayer m_230896_() {
        return player;
    }

    /** sendSuccess(Supplier<Component>, boolean broadcastToOps). */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; the game also tells other operators when it is true.
        send(message.get().getString());
    }

    /** sendFailure(Component): shown in red, the game's \u00a7c. */
    public void m_81352_(Component message) {
        send("\u00a7c" + message.getString());
    }

    private void send(String text) {
        if (player != null) {
            player.m_213846_(Component.m_237113_(text));
        } else {
            System.out.println("[" + name + "] " + text);
        }
    }
}
