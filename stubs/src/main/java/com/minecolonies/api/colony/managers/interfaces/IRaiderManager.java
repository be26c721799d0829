// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: a colony's raids: its raid level and the native raids it starts.
package com.minecolonies.api.colony.managers.interfaces;

import net.minecraft.core.BlockPos;

public interface IRaiderManager {
    int getColonyRaidLevel();

    RaidSpawnResult raiderEvent(RaidSettings settings);

    record RaidSettings(boolean forced, String raidType, boolean allowShips, Integer raiderAmount, BlockPos spawnAnchor) {
    }

    enum RaidSpawnResult {
        SUCCESS,
        UNKNOWN_RAID_TYPE
    }
}
