/*
 * Exercises DynamicRaidTypeManager directly: loading and normalizing the raids JSON file, the
 * spawn time windows, the weighted pick by colony level, spawn plans and message placeholders.
 * Each test starts the shared game and locates the raids file. Tests that change the loaded set
 * either reset it first or build standalone definitions with raid(...) and pass them straight to
 * the static checks.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.config.DynamicRaidTypeManager.RaidTypeDefinition;
import com.example.customraids.config.DynamicRaidTypeManager.SpawnInstruction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RaidDefinitionsTest {
    private Path file;

    @BeforeEach
    void start() {
        TestGame.game();
        file = TestGame.configDir().resolve("mccustomraids-raids.json");
    }

    /**
     * Builds a zombie definition with the given time mode and window. spawnEntries is cleared, so
     * the entity comes only from the legacy entityId field.
     */
    private static RaidTypeDefinition raid(String id, String mode, int start, int end) {
        RaidTypeDefinition def = new RaidTypeDefinition();
        def.id = id;
        def.spawnTimeMode = mode;
        def.spawnTimeStart = start;
        def.spawnTimeEnd = end;
        def.spawnEntries = null;
        def.entityId = "minecraft:zombie";
        return def;
    }

    @Test
    void aMissingFileGetsTheDefaultsWrittenAndABrokenOneIsKept() throws Exception {
        // With no file present, reload writes the default set, and zombie_raid appears in the
        // written JSON.
        Files.deleteIfExists(file);
        DynamicRaidTypeManager.reload();
        assertTrue(Files.readString(file).contains("\"id\": \"zombie_raid\""));

        // A file that does not parse leaves only zombie_raid loaded and is not overwritten, so a
        // hand-edited file is not lost.
        Files.writeString(file, "{ not json");
        DynamicRaidTypeManager.reload();
        assertEquals(List.of("zombie_raid"), DynamicRaidTypeManager.listAll().stream().map(def -> def.id).toList());
        assertEquals("{ not json", Files.readString(file));
    }

    @Test
    void legacyEntityIsMigratedAndIdsAndCountsNormalized() throws Exception {
        // Three definitions are read. The first has a padded accented id, a padded mixed-case
        // legacy entityId and a min above its max. The second has spawn entries with zero counts
        // and a null element. The third has a blank id.
        Files.writeString(file, "{\"raidTypes\":["
                + "{\"id\":\" \u00c9lite Raid \",\"entityId\":\" Minecraft:Husk \",\"minSpawnCount\":3,\"maxSpawnCount\":1},"
                + "{\"id\":\"mixed\",\"spawnEntries\":[{\"entityId\":\"minecraft:spider\",\"minCount\":0,\"maxCount\":0},null]},"
                + "{\"id\":\"  \"}]}");
        DynamicRaidTypeManager.reload();

        // The id becomes elite_raid. The legacy entity is trimmed and lowercased into the first
        // spawn entry, and its max of 1 is raised to the min of 3. The display name is built from
        // the trimmed original id.
        RaidTypeDefinition elite = DynamicRaidTypeManager.getById("elite_raid");
        assertEquals("minecraft:husk", elite.spawnEntries.get(0).entityId);
        assertEquals(3, elite.spawnEntries.get(0).maxCount);
        assertEquals("Elite Raid", elite.displayName);
        // Lookup ignores case. The null entry is dropped and a min of 0 is raised to 1. The
        // blank-id definition is discarded, leaving two definitions.
        RaidTypeDefinition mixed = DynamicRaidTypeManager.getById("MIXED");
        assertEquals(1, mixed.spawnEntries.size());
        assertEquals(1, mixed.spawnEntries.get(0).minCount);
        assertEquals(2, DynamicRaidTypeManager.listAll().size());
        // The normalized form is saved back, so the legacy entityId now appears as spawnEntries.
        assertTrue(Files.readString(file).contains("\"spawnEntries\""));
    }

    @Test
    void spawnTimeModes() {
        // Night starts at tick 13000, so 12999 is refused. 37000 is accepted because it is 13000
        // on the second day, which shows times are taken modulo 24000.
        RaidTypeDefinition night = raid("n", "night_only", 0, 0);
        assertFalse(DynamicRaidTypeManager.isAllowedAtWorldTime(night, 12999));
        assertTrue(DynamicRaidTypeManager.isAllowedAtWorldTime(night, 37000));
        RaidTypeDefinition day = raid("d", "day_only", 0, 0);
        assertTrue(DynamicRaidTypeManager.isAllowedAtWorldTime(day, 6000));
        assertFalse(DynamicRaidTypeManager.isAllowedAtWorldTime(day, 13000));
        assertTrue(DynamicRaidTypeManager.isAllowedAtWorldTime(raid("b", "both", 0, 0), 20000));
        // A blank mode falls back to the legacy day flag; an unknown one is night only.
        RaidTypeDefinition legacy = raid("l", "", 0, 0);
        legacy.allowDaySpawn = true;
        assertTrue(DynamicRaidTypeManager.isAllowedAtWorldTime(legacy, 1000));
        assertFalse(DynamicRaidTypeManager.isAllowedAtWorldTime(raid("u", "dusk", 0, 0), 1000));

        // A start of 20000 above an end of 2000 wraps past midnight. 23999 and 26000 (tick 2000 of
        // the next day) are inside the window; 2001 is one tick past the end.
        RaidTypeDefinition wrap = raid("w", "custom", 20000, 2000);
        assertTrue(DynamicRaidTypeManager.isAllowedAtWorldTime(wrap, 23999));
        assertTrue(DynamicRaidTypeManager.isAllowedAtWorldTime(wrap, 24000 + 2000));
        assertFalse(DynamicRaidTypeManager.isAllowedAtWorldTime(wrap, 2001));
        // Both window ends are inclusive: 2500 is allowed, while 1799, one below the start, is
        // not.
        RaidTypeDefinition window = raid("c", "custom", 1800, 2500);
        assertTrue(DynamicRaidTypeManager.isAllowedAtWorldTime(window, 2500));
        assertFalse(DynamicRaidTypeManager.isAllowedAtWorldTime(window, 1799));
    }

    @Test
    void weightedPickKeepsToEligibleRaidsAtTheColonysLevel() {
        // resetRaids restores the defaults, whose zombie_raid is disabled and so never competes in
        // the picks below.
        TestGame.resetRaids();
        RaidTypeDefinition light = raid("light", "both", 0, 0);
        light.minColonyRaidLevel = 0;
        light.weight = 5;
        RaidTypeDefinition heavy = raid("heavy", "both", 0, 0);
        heavy.minColonyRaidLevel = 50;
        heavy.weight = 3;
        DynamicRaidTypeManager.addOrReplace(light);
        DynamicRaidTypeManager.addOrReplace(heavy);

        // At level 60 both light and heavy are eligible, with weights 5 and 3 summing to 8. A roll
        // of 4 lands inside light's 5, and a roll of 5 lands in heavy's share after it. At level
        // 10 heavy's minimum of 50 excludes it, so even a roll of 7 returns light.
        assertEquals("light", DynamicRaidTypeManager.pickRandomEligible(TestGame.fixedRandom(4, 0), 60, 1000).id);
        assertEquals("heavy", DynamicRaidTypeManager.pickRandomEligible(TestGame.fixedRandom(5, 0), 60, 1000).id);
        assertEquals("light", DynamicRaidTypeManager.pickRandomEligible(TestGame.fixedRandom(7, 0), 10, 1000).id);
        // zombie_raid is disabled, so at a level below every raid nothing is picked.
        heavy.enabled = false;
        DynamicRaidTypeManager.addOrReplace(heavy);
        light.minColonyRaidLevel = 20;
        DynamicRaidTypeManager.addOrReplace(light);
        // With heavy disabled and light's minimum raised to 20, nothing is eligible at level 10
        // and the pick returns null.
        assertNull(DynamicRaidTypeManager.pickRandomEligible(TestGame.fixedRandom(0, 0), 10, 1000));
    }

    @Test
    void spawnPlansRollEachValidEntryOrForceTheFirst() {
        RaidTypeDefinition def = raid("plan", "both", 0, 0);
        // The first entry names an entity that does not exist, so every plan skips it.
        def.spawnEntries = new java.util.ArrayList<>(List.of(
                DynamicRaidTypeManager.createSpawnEntry("minecraft:unknown", 1, 1),
                DynamicRaidTypeManager.createSpawnEntry("minecraft:husk", 2, 4),
                DynamicRaidTypeManager.createSpawnEntry("minecraft:spider", 1, 3)));

        // With the same fixed values, the flag moves both husk and spider from their maximums (4
        // and 3) to their minimums (2 and 1).
        assertEquals(List.of(new SpawnInstruction("minecraft:husk", 4), new SpawnInstruction("minecraft:spider", 3)),
                DynamicRaidTypeManager.resolveSpawnPlan(def, TestGame.fixedRandom(9, 0), false));
        assertEquals(List.of(new SpawnInstruction("minecraft:husk", 2), new SpawnInstruction("minecraft:spider", 1)),
                DynamicRaidTypeManager.resolveSpawnPlan(def, TestGame.fixedRandom(9, 0), true));
        // A forced count goes entirely to husk, the first valid entry, as a single instruction. A
        // forced count of 0 falls back to one instruction per valid entry.
        assertEquals(List.of(new SpawnInstruction("minecraft:husk", 7)), DynamicRaidTypeManager.resolveForcedSpawnPlan(def, 7));
        assertEquals(2, DynamicRaidTypeManager.resolveForcedSpawnPlan(def, 0).size());
    }

    @Test
    void messagePlaceholders() {
        RaidTypeDefinition def = raid("fire_raid", "both", 0, 0);
        def.displayName = "Fire Raid";
        def.spawnEntries = new java.util.ArrayList<>(List.of(DynamicRaidTypeManager.createSpawnEntry("minecraft:husk", 2, 4)));
        // {raid} is the display name, {title} joins the name and location with " - ", {entity}
        // comes from the executed plan as "husk x3", and {count} and {level} are the given 3 and
        // 80.
        String message = DynamicRaidTypeManager.formatRaidMessage(def, "{raid}|{title}|{location}|{entity}|{count}|{level}",
                "Fire Raid", "North", 80, 3, List.of(new SpawnInstruction("minecraft:husk", 3)));
        assertEquals("Fire Raid|Fire Raid - North|North|husk x3|3|80", message);
        // Without an executed plan {entity} comes from the composition; the title without a location is the name.
        assertEquals("husk 2-4 (5 total)|Fire Raid", DynamicRaidTypeManager.formatRaidMessage(def, "{entity}|{title}",
                "Fire Raid", "", 0, 5, null));
        // With no location, the end message's title is the display name alone.
        assertEquals("Fire Raid has been defeated!", DynamicRaidTypeManager.formatRaidEndMessage(def, "{title} has been defeated!", null, null));
    }
}
