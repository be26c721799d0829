// Stand-in for the game (Minecraft 1.20.1), which can't be had here: sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER
}
