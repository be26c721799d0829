// Stand-in for the game (Minecraft 1.20.1), which can't be had here: one line of text as it is drawn.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
