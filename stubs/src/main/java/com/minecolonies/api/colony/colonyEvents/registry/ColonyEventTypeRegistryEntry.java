// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: a colony event type: its id and how a saved event of it is loaded.
package com.minecolonies.api.colony.colonyEvents.registry;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;

import java.util.function.BiFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class ColonyEventTypeRegistryEntry {
    private final BiFunction<IColony, CompoundTag, IColonyEvent> eventCreator;

    public ColonyEventTypeRegistryEntry(BiFunction<IColony, CompoundTag, IColonyEvent> eventCreator,
                                        ResourceLocation registryName, boolean raidEvent) {
        this.eventCreator = eventCreator;
    }

    public IColonyEvent deserializeEvent(IColony colony, CompoundTag tag) {
        return eventCreator.apply(colony, tag);
    }
}
