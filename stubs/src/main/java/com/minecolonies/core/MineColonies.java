// Stand-in for MineColonies, another mod that can't be had here and that the mod reaches by reflection: the mod itself: its colonies, config, entity types and colony event types.
package com.minecolonies.core;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.colony.events.raid.norsemenevent.NorsemenRaidEvent;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.mobs.EntityMercenary;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class MineColonies {
    public static final ColonyManager COLONY_MANAGER = new ColonyManager();
    public static final IMinecoloniesAPI API = () -> COLONY_MANAGER;
    public static final Registry<ColonyEventTypeRegistryEntry> COLONY_EVENT_TYPES =
            new Registry<>(new ResourceLocation("minecolonies", "colonyeventtypes"));
    private static final Configuration CONFIG = new Configuration();
    private static final String[] OWN_RAID_TYPES = {
            "amazon_raid", "barbarian_raid", "drowned_pirate_raid", "egyptian_raid",
            "norsemen_raid", "pirate_ground_raid", "pirate_raid"
    };

    private MineColonies() {
    }

    public static Configuration getConfig() {
        return CONFIG;
    }

    /** Registers this mod's entity types and its own raid types, as its loading does. */
    public static void init() {
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecolonies", "citizen"), new EntityType<>(EntityCitizen::new));
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecolonies", "mercenary"), new EntityType<>(EntityMercenary::new));
        for (String raidType : OWN_RAID_TYPES) {
            ResourceLocation id = new ResourceLocation("minecolonies", raidType);
            // Every raid type here loads saved events with NorsemenRaidEvent::loadFromNBT, unlike
            // MineColonies, where each raid type registers the loader of its own event class.
            COLONY_EVENT_TYPES.register(id, new ColonyEventTypeRegistryEntry(NorsemenRaidEvent::loadFromNBT, id, true));
        }
    }

    public static final class Configuration {
        private final ServerConfiguration server = new ServerConfiguration();

        public ServerConfiguration getServer() {
            return server;
        }
    }

    public static final class ServerConfiguration {
        public final AtomicInteger minimumNumberOfNightsBetweenRaids = new AtomicInteger(10);
        public final AtomicInteger averageNumberOfNightsBetweenRaids = new AtomicInteger(14);
    }
}
