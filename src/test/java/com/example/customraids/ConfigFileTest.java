/*
 * Checks that the common TOML file written before the game starts is what the mod reads, that
 * out-of-range values are corrected in the file, and that values set at runtime are written back.
 * The raid half depends on its order: zombie_raid is enabled by command, the clock is set just
 * before night, and ticks run first with the master switch off and then again after it is turned
 * on.
 */
package com.example.customraids;

import static com.example.customraids.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.CustomRaidConfig;

import example.ExampleGame;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigFileTest {
    @Test
    void valuesEditedInTheFileAreTheOnesTheModActsOn() throws Exception {
        Path file = TestGame.configDir().resolve("mccustomraids-common.toml");
        // raidChance 5000 is above the 1000 maximum and the multiplier is given as a string, so
        // the expected 1000 and 1.5 show a clamp and a fallback to the default.
        Files.writeString(file, "[\"Custom Raid Settings\"]\nenableCustomRaids = false\nminimumNightsBetweenRaids = 1\n"
                + "averageNightsBetweenRaids = 2\nraidChance = 5000\nraidDifficultyMultiplier = \"high\"\n");
        ExampleGame game = TestGame.game();

        assertEquals(1, CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.get());
        assertEquals(1000, CustomRaidConfig.RAID_CHANCE.get());
        assertEquals(1.5, CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.get());
        String written = Files.readString(file);
        // The clamped value and its range comment are written back into the same file.
        assertTrue(written.contains("raidChance = 1000") && written.contains("#Range: 1 ~ 1000"), written);

        run("/customraids raidtype enable zombie_raid true");
        // 12990 sits just under the 13000 tick where night begins, so the 40 ticks run carry the
        // clock into night.
        game.level.setDayTime(12990);
        TestGame.tick(40);
        assertTrue(TestGame.mobs("minecraft:zombie").isEmpty(), "enableCustomRaids = false stops scheduled raids");
        CustomRaidConfig.ENABLE_CUSTOM_RAIDS.set(true);
        // 24000 ticks is one full day, so this is the same point just before the next night.
        game.level.setDayTime(24000 + 12990);
        TestGame.tick(40);
        assertTrue(!TestGame.mobs("minecraft:zombie").isEmpty());

        // Setting a value through the config entry rewrites the file at once, and the rewrite also
        // holds the switch turned on earlier.
        CustomRaidConfig.RAID_CHANCE.set(42);
        assertTrue(Files.readString(file).contains("raidChance = 42"));
        assertTrue(Files.readString(file).contains("enableCustomRaids = true"));
    }
}
