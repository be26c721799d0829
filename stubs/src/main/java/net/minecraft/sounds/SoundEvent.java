// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a sound.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
