// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: a colony's raid level and the native raids it starts.
package com.minecolonies.core.colony.managers;

import com.minecolonies.api.colony.managers.interfaces.IRaiderManager;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.Colony;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RaidManager implements IRaiderManager {
    private static final Logger LOGGER = LogManager.getLogger();

    private final Colony colony;
    private final int raidLevel;
    private final List<RaidSettings> startedRaids = new ArrayList<>();

    public RaidManager(Colony colony, int raidLevel) {
        this.colony = colony;
        this.raidLevel = raidLevel;
    }

    /**
     * This level is fixed when constructed, while MineColonies works it out from the colony.
     */
    @Override
    public int getColonyRaidLevel() {
        return raidLevel;
    }

    /** Starts a raid of a type registered among the colony event types. */
    @Override
    public RaidSpawnResult raiderEvent(RaidSettings settings) {
        ResourceLocation type = ResourceLocation.m_135820_("minecolonies:" + settings.raidType());
        if (type == null || !MineColonies.COLONY_EVENT_TYPES.m_7804_(type)) {
            return RaidSpawnResult.UNKNOWN_RAID_TYPE;
        }
        startedRaids.add(settings);
        LOGGER.info("Native raid {} on colony {} at {} with {} raiders", type, colony.getID(), settings.spawnAnchor(),
                settings.raiderAmount() == null ? "default" : settings.raiderAmount());
        return RaidSpawnResult.SUCCESS;
    }

    public List<RaidSettings> getStartedRaids() {
        return startedRaids;
    }
}
