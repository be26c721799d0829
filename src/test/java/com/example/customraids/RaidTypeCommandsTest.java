/*
 * Runs each /customraids raidtype subcommand as the player would type it. Outcomes are read from
 * the return value, the last chat line and the raids JSON file parsed back from disk. Before each
 * test the definitions are reset to the defaults, in which zombie_raid is disabled and has a
 * single zombie entry of 2-4. Failed commands, parse errors and sources below permission level two
 * all return 0.
 */
package com.example.customraids;

import static com.example.customraids.TestGame.lastChat;
import static com.example.customraids.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.config.DynamicRaidTypeManager.RaidTypeDefinition;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each command as the player types it; the json file shows each change. */
class RaidTypeCommandsTest {
    @BeforeEach
    void freshDefinitions() {
        TestGame.game();
        TestGame.resetRaids();
    }

    /** The saved definition with that id, read back from the file. */
    private static JsonObject saved(String id) {
        // Returns the first definition whose id matches, or null when none does.
        for (var element : JsonParser.parseString(TestGame.raidFile()).getAsJsonObject().getAsJsonArray("raidTypes")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String entries(String id) {
        // Returns the compact JSON text of the entry list; an id with no saved definition makes
        // saved return null, so this would throw.
        return saved(id).getAsJsonArray("spawnEntries").toString();
    }

    @Test
    void reloadReadsTheFileAgain() throws Exception {
        // The file is changed behind the manager's back, and reload replaces the whole in-memory
        // list with it.
        Files.writeString(TestGame.configDir().resolve("mccustomraids-raids.json"),
                "{\"raidTypes\":[{\"id\":\"hand_raid\",\"entityId\":\"minecraft:spider\"}]}");
        assertEquals(1, run("/customraids reload"));
        assertEquals("Custom raid types reloaded.", lastChat());
        assertEquals(List.of("hand_raid"), DynamicRaidTypeManager.listAll().stream().map(def -> def.id).toList());
    }

    @Test
    void listShowsEachDefinition() {
        assertEquals(1, run("/customraids raidtype list"));
        // One line per definition: its name, its composition, whether it is enabled, its minimum
        // level, its weight, the total count range and its native raid type.
        assertEquals("- zombie_raid name=\"Zombie Raid\" composition=zombie 2-4 enabled=false minLevel=25 weight=5"
                + " totalCount=2-4 mcRaid=none", lastChat());
    }

    @Test
    void addSavesANewDefinitionAndRefusesAnInvalidEntity() {
        // The counts 2 and 4 become the single spawn entry, and a newly added definition is saved
        // as enabled.
        assertEquals(1, run("/customraids raidtype add fire_raid minecraft:husk 0 5 2 4 none"));
        assertEquals("[{\"entityId\":\"minecraft:husk\",\"minCount\":2,\"maxCount\":4}]", entries("fire_raid"));
        assertTrue(saved("fire_raid").get("enabled").getAsBoolean());

        // The entity id must match exactly in lowercase; the refused definition is not written.
        assertEquals(0, run("/customraids raidtype add bad Minecraft:Zombie 0 5 1 2 none"));
        assertEquals("\u00a7cInvalid entity id: Minecraft:Zombie", lastChat());
        assertEquals(null, saved("bad"));
    }

    @Test
    void removeDeletesAndReportsAnUnknownId() {
        assertEquals(1, run("/customraids raidtype remove zombie_raid"));
        assertEquals(null, saved("zombie_raid"));
        // Removing the same id again finds nothing and returns 0.
        assertEquals(0, run("/customraids raidtype remove zombie_raid"));
        assertEquals("\u00a7cRaid type not found: zombie_raid", lastChat());
    }

    @Test
    void enableSwitchesTheDefinition() {
        run("/customraids raidtype enable zombie_raid true");
        assertTrue(saved("zombie_raid").get("enabled").getAsBoolean());
        assertEquals("Updated enabled=true for zombie_raid", lastChat());
    }

    @Test
    void addentryAppendsAnEntry() {
        run("/customraids raidtype addentry zombie_raid minecraft:skeleton 1 1");
        assertEquals("[{\"entityId\":\"minecraft:zombie\",\"minCount\":2,\"maxCount\":4},"
                + "{\"entityId\":\"minecraft:skeleton\",\"minCount\":1,\"maxCount\":1}]", entries("zombie_raid"));
    }

    @Test
    void removeentryRefusesTheLastEntryAndAnIndexOutOfRange() {
        // The only entry cannot be removed. After a second entry is added, index 5 is out of
        // range, while index 0 removes the zombie entry and leaves the skeleton entry as the list.
        assertEquals(0, run("/customraids raidtype removeentry zombie_raid 0"));
        assertEquals("\u00a7cCannot remove the last spawn entry from zombie_raid", lastChat());
        run("/customraids raidtype addentry zombie_raid minecraft:skeleton 1 1");
        assertEquals(0, run("/customraids raidtype removeentry zombie_raid 5"));
        assertEquals("\u00a7cEntry index out of range: 5", lastChat());

        assertEquals(1, run("/customraids raidtype removeentry zombie_raid 0"));
        assertEquals("[{\"entityId\":\"minecraft:skeleton\",\"minCount\":1,\"maxCount\":1}]", entries("zombie_raid"));
    }

    @Test
    void setentryReplacesOneEntry() {
        run("/customraids raidtype addentry zombie_raid minecraft:skeleton 1 1");
        // Index 1 addresses the second entry, so only the added skeleton is replaced.
        run("/customraids raidtype setentry zombie_raid 1 minecraft:spider 2 3");
        assertTrue(entries("zombie_raid").endsWith("{\"entityId\":\"minecraft:spider\",\"minCount\":2,\"maxCount\":3}]"));
    }

    @Test
    void setentityChangesTheFirstEntry() {
        // Only the entity of the first entry changes; its counts 2 and 4 stay.
        run("/customraids raidtype setentity zombie_raid minecraft:husk");
        assertEquals("[{\"entityId\":\"minecraft:husk\",\"minCount\":2,\"maxCount\":4}]", entries("zombie_raid"));
    }

    @Test
    void setlevelSavesTheMinimumColonyLevel() {
        run("/customraids raidtype setlevel zombie_raid 40");
        assertEquals(40, saved("zombie_raid").get("minColonyRaidLevel").getAsInt());
    }

    @Test
    void setweightSavesTheWeight() {
        run("/customraids raidtype setweight zombie_raid 9");
        assertEquals(9, saved("zombie_raid").get("weight").getAsInt());
    }

    @Test
    void setmcraidSavesTheNativeTypeInLowerCase() {
        // The given type is lowercased before it is saved.
        run("/customraids raidtype setmcraid zombie_raid Barbarian_Raid");
        assertEquals("barbarian_raid", saved("zombie_raid").get("minecoloniesRaidType").getAsString());
    }

    @Test
    void setcountChangesTheFirstEntrysCounts() {
        // The min of 5 and max of 3 are given in that order.
        run("/customraids raidtype setcount zombie_raid 5 3");
        // The entry is normalized on save: a max below the min is raised to it.
        assertEquals("[{\"entityId\":\"minecraft:zombie\",\"minCount\":5,\"maxCount\":5}]", entries("zombie_raid"));
    }

    @Test
    void aLineThatDoesNotParseOrASourceBelowLevelTwoIsRefused() {
        // The weight argument has a minimum of 1, so 0 fails at parsing and the command never
        // runs; raidtype with no subcommand also returns 0.
        assertEquals(0, run("/customraids raidtype setweight zombie_raid 0"));
        assertTrue(lastChat().startsWith("\u00a7cInteger must not be less than 1, found 0"), lastChat());
        assertEquals(0, run("/customraids raidtype"));

        // A source at permission level 0 cannot run remove, so the definition survives, and no
        // completions are offered for the root.
        CommandSourceStack guest = new CommandSourceStack("Guest", 0, TestGame.game().level, null);
        assertEquals(0, TestGame.game().server.getCommands().performPrefixedCommand(guest, "customraids raidtype remove zombie_raid"));
        RaidTypeDefinition def = DynamicRaidTypeManager.getById("zombie_raid");
        assertTrue(def != null);
        assertEquals(List.of(), TestGame.game().server.getCommands().getDispatcher().getCompletionSuggestions("custom", guest));
    }

    @Test
    void tabSuggestsRaidTypesEntitiesNativeRaidTypesAndColonies() {
        // fire_raid is added so raid type suggestions have more than the default to filter.
        run("/customraids raidtype add fire_raid minecraft:husk 0 5 2 4 none");
        var dispatcher = TestGame.game().server.getCommands().getDispatcher();
        CommandSourceStack source = TestGame.game().player.createCommandSourceStack();
        assertEquals(List.of("fire_raid"), dispatcher.getCompletionSuggestions("customraids raidtype enable f", source));
        // Entity suggestions match by full id prefix, and "sp" also matches the path part after
        // the namespace.
        assertEquals(List.of("minecraft:skeleton"), dispatcher.getCompletionSuggestions("customraids raidtype add x minecraft:sk", source));
        assertEquals(List.of("minecraft:spider"), dispatcher.getCompletionSuggestions("customraids raidtype setentity x sp", source));
        assertEquals(List.of("pirate_ground_raid", "pirate_raid"), dispatcher.getCompletionSuggestions("customraids raidtype setmcraid x pi", source));
        // Colony ids 1 and 2 are offered for colonyinfo.
        assertEquals(List.of("1", "2"), dispatcher.getCompletionSuggestions("customraids colonyinfo ", source));
        assertFalse(dispatcher.getCompletionSuggestions("customraids ", source).isEmpty());
    }
}
