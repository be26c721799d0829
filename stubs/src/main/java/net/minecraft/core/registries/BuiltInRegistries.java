// Stand-in for the game (Minecraft 1.20.1), which can't be had here: the built-in registries; the entity types hold a handful of hostile mobs.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class BuiltInRegistries {
    /** ENTITY_TYPE: the registry of entity types. */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(new ResourceLocation("minecraft", "entity_type"));

    static {
        for (String mob : new String[] {"zombie", "husk", "skeleton", "spider", "pillager", "vindicator"}) {
            f_256780_.register(new ResourceLocation("minecraft", mob), new EntityType<Mob>(Mob::new));
        }
    }

    private BuiltInRegistries() {
    }
}
