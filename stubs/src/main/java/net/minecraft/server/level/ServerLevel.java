// Stand-in for the game (Minecraft 1.20.1), which can't be had here: the server's overworld.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    /** getServer(). */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** players(): the players in this level. */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** getCurrentDifficultyAt(BlockPos). */
    public DifficultyInstance m_6436_(BlockPos pos) {
        // Ignores pos; the game derives it from difficulty, day time and the chunk.
        return new DifficultyInstance();
    }

    /** getEntity(UUID): null when absent. */
    public Entity m_8791_(UUID uuid) {
        return entities.get(uuid);
    }
}
