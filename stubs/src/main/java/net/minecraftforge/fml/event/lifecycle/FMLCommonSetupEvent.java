// Stand-in for the Forge loader, which can't be had here: common setup, after every mod is constructed.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge, there is no enqueueWork.
 */
public class FMLCommonSetupEvent extends Event {
}
