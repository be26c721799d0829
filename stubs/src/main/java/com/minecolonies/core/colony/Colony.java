// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: a colony: a centre and a radius in one level.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.managers.RaidManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Colony implements IColony {
    private final int id;
    private final Level level;
    private final BlockPos center;
    private final int radius;
    private final RaidManager raiderManager;

    public Colony(int id, Level level, BlockPos center, int radius, int raidLevel) {
        this.id = id;
        this.level = level;
        this.center = center;
        this.radius = radius;
        this.raiderManager = new RaidManager(this, raidLevel);
    }

    @Override
    public int getID() {
        return id;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public BlockPos getCenter() {
        return center;
    }

    /** Inside when within the colony's radius of its centre, measured across the ground. */
    @Override
    public boolean isCoordInColony(Level level, BlockPos pos) {
        long dx = pos.m_123341_() - center.m_123341_();
        long dz = pos.m_123343_() - center.m_123343_();
        return level == this.level && dx * dx + dz * dz <= (long) radius * radius;
    }

    @Override
    public RaidManager getRaiderManager() {
        return raiderManager;
    }
}
