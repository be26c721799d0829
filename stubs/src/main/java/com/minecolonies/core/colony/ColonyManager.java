// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: every colony, by level.
package com.minecolonies.core.colony;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ColonyManager {
    private final List<Colony> all = new ArrayList<>();

    public void register(Colony colony) {
        all.add(colony);
    }

    /** The colony of that level whose centre is nearest, or null. */
    public Colony getClosestColony(Level level, BlockPos pos) {
        Colony closest = null;
        for (Colony colony : getColonies(level)) {
            if (closest == null || colony.getCenter().m_123331_(pos) < closest.getCenter().m_123331_(pos)) {
                closest = colony;
            }
        }
        return closest;
    }

    public Colony getColonyByWorld(int id, Level level) {
        for (Colony colony : getColonies(level)) {
            if (colony.getID() == id) {
                return colony;
            }
        }
        return null;
    }

    public List<Colony> getColonies(Level level) {
        List<Colony> found = new ArrayList<>();
        for (Colony colony : all) {
            if (colony.getLevel() == level) {
                found.add(colony);
            }
        }
        return found;
    }
}
