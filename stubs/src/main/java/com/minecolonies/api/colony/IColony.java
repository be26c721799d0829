// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: a colony.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.managers.interfaces.IRaiderManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IColony {
    int getID();

    BlockPos getCenter();

    boolean isCoordInColony(Level level, BlockPos pos);

    IRaiderManager getRaiderManager();
}
