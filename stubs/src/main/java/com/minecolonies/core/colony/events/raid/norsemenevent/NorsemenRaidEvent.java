// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: the Norsemen raid, which loads saved raids of the mod's aliases.
package com.minecolonies.core.colony.events.raid.norsemenevent;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;

import net.minecraft.nbt.CompoundTag;

public class NorsemenRaidEvent implements IColonyEvent {
    private final IColony colony;

    public NorsemenRaidEvent(IColony colony) {
        this.colony = colony;
    }

    /**
     * The tag is ignored here, unlike MineColonies, which restores the raid from it.
     */
    public static NorsemenRaidEvent loadFromNBT(IColony colony, CompoundTag tag) {
        return new NorsemenRaidEvent(colony);
    }

    @Override
    public IColony getColony() {
        return colony;
    }
}
