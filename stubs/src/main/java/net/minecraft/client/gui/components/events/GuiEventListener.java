// Stand-in for the game's client (Minecraft 1.20.1), which can't be had here: anything on a screen that takes input.
package net.minecraft.client.gui.components.events;

/**
 * Empty here; the game's interface declares the input callbacks.
 */
public interface GuiEventListener {
}
