// Stand-in for the game (Minecraft 1.20.1), which can't be had here: data shared by a group of spawned mobs.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
