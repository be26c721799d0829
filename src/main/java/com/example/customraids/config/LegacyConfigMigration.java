/*
 * Copies config files saved under older names into the file named after the given mod id in the
 * Forge config directory. Each method runs only when its target file is absent. It then tries the
 * legacy names in array order and copies the first one that exists. After that single attempt it
 * stops, whether or not the copy worked, so a failure is only logged.
 */
package com.example.customraids.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LegacyConfigMigration {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Array order is priority order: when both legacy files exist, the earlier name is the one
     * copied.
     */
    private static final String[] LEGACY_COMMON_CONFIGS = {
            "customraidsintegration-common.toml",
            "dragonsraidsintegration-common.toml"
    };
    private static final String[] LEGACY_RAID_CONFIGS = {
            "customraidsintegration-raids.json",
            "dragonsraidsintegration-raids.json"
    };

    private LegacyConfigMigration() {
    }

    public static void migrateCommonConfig(String modId) {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path target = configDir.resolve(modId + "-common.toml");
        // An existing target is never touched, so the migration runs once and later calls are
        // no-ops; this also keeps Files.copy, which has no replace option here, from failing on an
        // existing file.
        if (Files.exists(target)) {
            return;
        }
        for (String legacyName : LEGACY_COMMON_CONFIGS) {
            Path source = configDir.resolve(legacyName);
            if (!Files.exists(source)) {
                continue;
            }
            try {
                Files.copy(source, target);
                LOGGER.info("Migrated common config from {} to {}", legacyName, target.getFileName());
            } catch (IOException ex) {
                LOGGER.warn("Could not migrate common config from {}: {}", legacyName, ex.getMessage());
            }
            // The return follows any attempt, so a failed copy does not fall through to the next
            // legacy name.
            return;
        }
    }

    public static void migrateRaidConfig(String modId) {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path target = configDir.resolve(modId + "-raids.json");
        if (Files.exists(target)) {
            return;
        }
        for (String legacyName : LEGACY_RAID_CONFIGS) {
            Path source = configDir.resolve(legacyName);
            if (!Files.exists(source)) {
                continue;
            }
            try {
                Files.copy(source, target);
                LOGGER.info("Migrated raid config from {} to {}", legacyName, target.getFileName());
            } catch (IOException ex) {
                LOGGER.warn("Could not migrate raid config from {}: {}", legacyName, ex.getMessage());
            }
            return;
        }
    }
}
