// Stand-in for the game (Minecraft 1.20.1), which can't be had here: an attribute such as max health.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name) {
}
