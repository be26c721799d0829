// Stand-in for the game (Minecraft 1.20.1), which can't be had here: saved data; nothing here is saved, so it is empty.
package net.minecraft.nbt;

public class CompoundTag {
}
