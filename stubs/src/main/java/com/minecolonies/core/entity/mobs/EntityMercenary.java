// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: a mercenary, who guards the colony.
package com.minecolonies.core.entity.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EntityMercenary extends Mob {
    public EntityMercenary(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
