// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: an event in a colony, such as a raid.
package com.minecolonies.api.colony.colonyEvents;

import com.minecolonies.api.colony.IColony;

public interface IColonyEvent {
    IColony getColony();
}
