// Stand-in for the game (Minecraft 1.20.1), which can't be had here: the local difficulty; the flat world has one.
package net.minecraft.world;

public class DifficultyInstance {
}
