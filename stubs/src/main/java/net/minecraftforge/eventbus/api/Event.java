// Stand-in for the Forge loader, which can't be had here: the base of every event.
package net.minecraftforge.eventbus.api;

/**
 * Unlike Forge's Event, there is no cancel or result state.
 */
public class Event {
}
