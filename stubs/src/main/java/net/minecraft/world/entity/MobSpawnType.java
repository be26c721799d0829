// Stand-in for the game (Minecraft 1.20.1), which can't be had here: why a mob spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    SPAWNER
}
