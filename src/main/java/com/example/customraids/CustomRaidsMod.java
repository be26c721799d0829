/*
 * Sets up the mod at load time. It migrates and registers the common config, registers the client
 * config screens only on the client, and adds the setup and registry listeners to the mod event
 * bus. When the MineColonies colony event type registry fires, it finds the MineColonies classes
 * by name through reflection. It then registers one event type entry per alias id, and each entry
 * deserializes through the Norsemen raid event's static loadFromNBT. The aliases are the fixed
 * minecolonies:custom_raid id plus ids built from the DynamicRaidTypeManager definitions.
 */
package com.example.customraids;

import com.example.customraids.client.ClientConfigScreens;
import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.config.LegacyConfigMigration;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("mccustomraids")
public class CustomRaidsMod {
    public static final String MOD_ID = "mccustomraids";
    public static final String MOD_VERSION = "2.2.0";
    public static final String MOD_RELEASE = "v2.2-forge-1.20.1";

    private static final String COMMON_CONFIG_NAME = "mccustomraids-common.toml";
    private static final Logger LOGGER = LogManager.getLogger();
    private static final ResourceLocation MINECOLONIES_EVENT_TYPES =
        new ResourceLocation("minecolonies", "colonyeventtypes");
    /**
     * Set to true only after the whole alias loop finishes without throwing. If reflection fails,
     * it stays false, so a later RegisterEvent for the same registry would try again.
     */
    private static boolean customRaidTypesRegistered = false;

    public CustomRaidsMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Runs before registerConfig, so legacy config handling happens before the common spec is
        // registered.
        LegacyConfigMigration.migrateCommonConfig(MOD_ID);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CustomRaidConfig.COMMON_SPEC);
        // The method reference is cast to SafeRunnable & Serializable, so ClientConfigScreens is
        // touched only when running on the client dist.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) ClientConfigScreens::register);

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::onRegisterEvent);

        LOGGER.info("=".repeat(50));
        LOGGER.info("CustomRaids {} ({}) initializing...", MOD_VERSION, MOD_RELEASE);
        LOGGER.info("=".repeat(50));
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("=".repeat(50));
        LOGGER.info("CustomRaids Integration loaded successfully!");
        LOGGER.info("Custom raid types are active for MineColonies settlements.");
        LOGGER.info("Configuration: {}", COMMON_CONFIG_NAME);
        LOGGER.info("=".repeat(50));
    }

    /**
     * Register custom raid type aliases with Minecolonies EventTypes.
     */
    private void onRegisterEvent(final RegisterEvent event) {
        // Stops a second pass once the aliases have been registered successfully.
        if (customRaidTypesRegistered) {
            return;
        }

        ResourceKey<? extends Registry<?>> key = event.getRegistryKey();
        // Minecolonies registers colonyeventtypes; ignore other registries without casting to a specific type
        ResourceLocation registryName = key.m_135782_();
        if (!MINECOLONIES_EVENT_TYPES.equals(registryName)) {
            return;
        }

        // Every MineColonies type and member is looked up by name at run time. If any is absent or
        // its signature differs, the Throwable catch below logs a warning and the flag stays
        // false.
        try {
            Class<?> iColonyClass = Class.forName("com.minecolonies.api.colony.IColony");
            Class<?> iColonyEventClass = Class.forName("com.minecolonies.api.colony.colonyEvents.IColonyEvent");
            Class<?> entryClass = Class.forName("com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry");
            Class<?> backingRaidClass = Class.forName("com.minecolonies.core.colony.events.raid.norsemenevent.NorsemenRaidEvent");

            // Looked up with the parameters (IColony, CompoundTag) and later invoked with a null
            // receiver, so it is called as a static method.
            Method loadFromNbt = backingRaidClass.getMethod("loadFromNBT", iColonyClass, CompoundTag.class);
            Constructor<?> ctor = entryClass.getConstructor(BiFunction.class, ResourceLocation.class, boolean.class);

            // Adapts the reflective call to the BiFunction the entry constructor expects. Checked
            // exceptions from invoke are rethrown unchecked because BiFunction cannot declare
            // them.
            BiFunction<Object, CompoundTag, Object> deserializer = (colony, nbt) -> {
                try {
                    return loadFromNbt.invoke(null, colony, nbt);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            };

            Set<ResourceLocation> raidTypeIds = getRaidTypeAliasesToRegister();
            for (ResourceLocation raidTypeId : raidTypeIds) {
                // Each supplier builds its entry from (deserializer, alias id, true). The
                // IColonyEvent assignability check only logs a warning, and the entry is returned
                // either way.
                event.register(key, raidTypeId, () -> {
                    try {
                        Object entry = ctor.newInstance(deserializer, raidTypeId, true);
                        if (!iColonyEventClass.isAssignableFrom(backingRaidClass)) {
                            LOGGER.warn("Backing raid class does not implement IColonyEvent as expected.");
                        }
                        return entry;
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                });
            }

            customRaidTypesRegistered = true;
            LOGGER.info("Registered MineColonies custom raid type aliases: {}", raidTypeIds);
        } catch (Throwable t) {
            LOGGER.warn("Could not register MineColonies custom raid type aliases: {}", t.getMessage());
        }
    }

    /**
     * Collects the alias ids in insertion order, and the LinkedHashSet drops duplicates. For
     * example, a definition id of " Sky Pirates " becomes minecolonies:sky_pirates. Definitions
     * that are null or have a blank id are skipped.
     */
    private static Set<ResourceLocation> getRaidTypeAliasesToRegister() {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        ids.add(new ResourceLocation("minecolonies", "custom_raid"));

        for (DynamicRaidTypeManager.RaidTypeDefinition def : DynamicRaidTypeManager.listAll()) {
            if (def == null || def.id == null || def.id.isBlank()) {
                continue;
            }

            // Only spaces become underscores; every other character reaches m_135820_ unchanged.
            String normalized = def.id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
            ResourceLocation customId = ResourceLocation.m_135820_("minecolonies:" + normalized);
            // An id for which m_135820_ returns null is skipped instead of being added.
            if (customId != null) {
                ids.add(customId);
            }
        }

        return ids;
    }
}
