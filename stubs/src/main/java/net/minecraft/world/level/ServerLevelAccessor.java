// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a level that spawned mobs are finalized in.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
