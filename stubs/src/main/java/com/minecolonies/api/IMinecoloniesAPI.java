// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: the API entry point.
package com.minecolonies.api;

import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.ColonyManager;

public interface IMinecoloniesAPI {
    static IMinecoloniesAPI getInstance() {
        return MineColonies.API;
    }

    ColonyManager getColonyManager();
}
