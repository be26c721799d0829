// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: a colony citizen.
package com.minecolonies.core.entity.citizen;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EntityCitizen extends Mob {
    private final CitizenData citizenData = new CitizenData("Citizen");

    public EntityCitizen(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /**
     * This always gives data named Citizen, unlike MineColonies, which gives the citizen's record
     * in its colony.
     */
    public CitizenData getCitizenData() {
        return citizenData;
    }

    public record CitizenData(String name) {
    }
}
