/*
 * Checks migration of config files named with the older customraidsintegration and
 * dragonsraidsintegration prefixes to the mccustomraids names. The first test writes legacy files
 * before anything starts the shared game, because migration happens at the first start. It then
 * follows the migrated values into the config entries, the raid type list and the config screen.
 * The second test calls the two migration methods directly.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.LegacyConfigMigration;

import example.ExampleGame;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The first test writes the legacy files before the game's first start, so it runs first. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LegacyConfigTest {
    @Test
    @Order(1)
    void legacyFilesAreMigratedAtTheFirstStart() throws Exception {
        Path dir = TestGame.configDir();
        // Only raidChance is given, and 7 lies inside the 1..1000 range, so it must arrive
        // unchanged.
        Files.writeString(dir.resolve("dragonsraidsintegration-common.toml"), "[\"Custom Raid Settings\"]\nraidChance = 7\n");
        Files.writeString(dir.resolve("customraidsintegration-raids.json"),
                "{\"raidTypes\":[{\"id\":\"ember_raid\",\"entityId\":\"minecraft:husk\"}]}");
        ExampleGame game = TestGame.game();

        assertEquals(7, CustomRaidConfig.RAID_CHANCE.get());
        assertTrue(Files.readString(dir.resolve("mccustomraids-common.toml")).contains("raidChance = 7"));
        TestGame.run("/customraids raidtype list");
        assertTrue(TestGame.lastChat().startsWith("- ember_raid "), TestGame.lastChat());

        // Opens the mod's config screen and clicks at that screen position; the expected button
        // label shows the migrated chance reached the client screen.
        game.handle("modconfig");
        game.handle("click 300 140");
        assertTrue(game.client.screen.getWidgets().stream().map(AbstractWidget::getMessage)
                .anyMatch(message -> message.getString().equals("Raid Chance (1/X): 7")));
    }

    @Test
    @Order(2)
    void theFirstLegacyFileWinsAndAnExistingFileIsNeverOverwritten() throws Exception {
        TestGame.game();
        Path dir = TestGame.configDir();
        // Each kind, TOML and JSON, goes through the same two steps. While a current file exists,
        // neither legacy file is copied over it. Once it is deleted, the customraidsintegration
        // file is taken in preference to the dragonsraidsintegration one.
        for (String kind : new String[] {"common.toml", "raids.json"}) {
            Path target = dir.resolve("mccustomraids-" + kind);
            Files.writeString(dir.resolve("customraidsintegration-" + kind), "first");
            Files.writeString(dir.resolve("dragonsraidsintegration-" + kind), "second");
            Files.writeString(target, "current");
            // Both migrations run for each kind, so each pass also shows that the other kind's
            // method leaves this target alone.
            LegacyConfigMigration.migrateCommonConfig("mccustomraids");
            LegacyConfigMigration.migrateRaidConfig("mccustomraids");
            assertEquals("current", Files.readString(target));

            Files.delete(target);
            LegacyConfigMigration.migrateCommonConfig("mccustomraids");
            LegacyConfigMigration.migrateRaidConfig("mccustomraids");
            assertEquals("first", Files.readString(target));
        }
    }
}
