/*
 * Drives manual and automatic raids against colony 1 in the shared game. The player stands inside
 * the colony at night and zombie_raid is enabled. Outcomes are read from command return values,
 * the last chat line, the mobs in the level and the colony's list of started native raids. Setup
 * runs before every test because earlier tests leave definitions, entities, time and the timing
 * flag changed.
 */
package com.example.customraids;

import static com.example.customraids.TestGame.lastChat;
import static com.example.customraids.TestGame.mobs;
import static com.example.customraids.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.integration.EntityIntegration;
import com.minecolonies.api.colony.managers.interfaces.IRaiderManager.RaidSettings;
import com.minecolonies.core.MineColonies;

import example.ExampleGame;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RaidFlowTest {
    private ExampleGame game;

    @BeforeEach
    void colonyOneAtNight() {
        game = TestGame.game();
        TestGame.resetRaids();
        // Each entity other than a player gets m_146870_, so the mob counts taken later see only
        // this test's spawns.
        for (Entity entity : game.level.getAllEntities()) {
            if (!(entity instanceof ServerPlayer)) {
                entity.m_146870_();
            }
        }
        game.player.m_6034_(0.5, 64, 0.5);
        // 14000 lies after the 13000 start of night.
        game.level.setDayTime(14000);
        // One test turns this flag off, so each test sets it back on.
        CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.set(true);
        // zombie_raid is disabled in the defaults that resetRaids restores.
        run("/customraids raidtype enable zombie_raid true");
    }

    private static List<RaidSettings> nativeRaids() {
        return MineColonies.COLONY_MANAGER.getColonyByWorld(1, TestGame.game().level).getRaiderManager().getStartedRaids();
    }

    @Test
    void colonyinfoShowsTheRaidLevelOrThatNoColonyHasTheId() {
        // Colony 1 reports raid level 100 and the command returns 1; an id with no colony returns
        // 0 with an error line.
        assertEquals(1, run("/customraids colonyinfo 1"));
        assertEquals("\u00a76=== Colony Info (ID: 1) ===\n\u00a7eRaid Level: \u00a7a100", lastChat());
        assertEquals(0, run("/customraids colonyinfo 7"));
        assertEquals("\u00a7cCould not find colony with ID: 7", lastChat());
    }

    @Test
    void forceAtNightSpawnsARandomTypeOutsideTheColonyAndAnnouncesIt() {
        // With no type named, the pick can only land on zombie_raid, so its 2-4 composition bounds
        // the returned count, which must equal the zombies present.
        int spawned = run("/customraids force");

        List<Mob> zombies = mobs("minecraft:zombie");
        assertTrue(spawned >= 2 && spawned <= 4, "spawned " + spawned);
        assertEquals(spawned, zombies.size());
        for (Mob zombie : zombies) {
            // Each zombie spawns between 64 and 170 blocks horizontally from the origin where the
            // player stands.
            double distance = Math.hypot(zombie.m_20185_(), zombie.m_20189_());
            assertTrue(distance > 64 && distance < 170, "distance " + distance);
            assertTrue(zombie.isPersistenceRequired());
        }
        assertTrue(game.player.getChat().contains("A Zombie Raid has begun near your colony!"));
        assertTrue(game.player.getBossBars().get(0).getName().getString().startsWith("Zombie Raid - "));
        // The last chat line is the report sent back to the command source, naming the type and
        // the manual trigger.
        assertTrue(lastChat().contains("type=zombie_raid") && lastChat().contains("(manual)"), lastChat());
    }

    @Test
    void byDayOnlyANamedTypeIsForced() {
        // By day the random pick finds no eligible type and returns 0, but naming zombie_raid with
        // a count of 2 still spawns exactly 2.
        game.level.setDayTime(1000);
        assertEquals(0, run("/customraids force"));
        assertEquals("\u00a7cNo eligible raid type for colony raid level 100. Use /customraids raidtype list.", lastChat());
        assertEquals(2, run("/customraids force zombie_raid 2"));
        assertEquals(2, mobs("minecraft:zombie").size());
    }

    @Test
    void aTypeAboveTheColonysLevelOrAPlayerOutsideEveryColonyIsRefused() {
        // The type's minimum of 200 is above colony 1's level of 100, so forcing it by name is
        // refused.
        run("/customraids raidtype setlevel zombie_raid 200");
        assertEquals(0, run("/customraids force zombie_raid"));
        assertEquals("\u00a7cRaid type requires colony raid level 200, current=100", lastChat());

        // At 500, 500 the player is outside every colony, so a plain force has no colony to use.
        game.player.m_6034_(500, 64, 500);
        assertEquals(0, run("/customraids force"));
        assertEquals("\u00a7cPlayer is not inside a MineColonies colony area.", lastChat());
        assertTrue(mobs("minecraft:zombie").isEmpty());
    }

    @Test
    void forcecolonyGivesTheWholeCountToTheFirstValidEntry() {
        run("/customraids raidtype add fire_raid minecraft:husk 0 5 1 1 none");
        run("/customraids raidtype addentry fire_raid minecraft:spider 2 2");
        game.player.m_6034_(500, 64, 500);

        // forcecolony picks the colony by id, so it works with the player outside. The whole count
        // of 3 goes to husk, the first entry, and spider gets none.
        assertEquals(3, run("/customraids forcecolony 1 fire_raid 3"));
        assertEquals(3, mobs("minecraft:husk").size());
        assertTrue(mobs("minecraft:spider").isEmpty());
        assertTrue(lastChat().contains("targetColony=1"), lastChat());

        run("/customraids raidtype remove fire_raid");
        // With fire_raid removed, zombie_raid's minimum of 25 is above colony 2's level of 10, so
        // no type remains.
        assertEquals(0, run("/customraids forcecolony 2"));
        assertEquals("\u00a7cNo eligible raid type for colony raid level 10. Use /customraids raidtype list.", lastChat());
    }

    @Test
    void onlyAnAutomaticRaidWithANativeTypeStartsANativeRaid() {
        // With MineColonies timing off and a chance of 1, the automatic schedule spawns
        // zombie_raid within 20 ticks but starts no native raid, because none is configured.
        CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.set(false);
        CustomRaidConfig.RAID_CHANCE.set(1);
        TestGame.tick(20);
        assertFalse(mobs("minecraft:zombie").isEmpty());
        assertTrue(nativeRaids().isEmpty());

        // After a native type is set, a manual force still starts no native raid. Only the next
        // automatic raid starts one, anchored more than 64 blocks from the origin.
        run("/customraids raidtype setmcraid zombie_raid barbarian_raid");
        run("/customraids force");
        assertTrue(nativeRaids().isEmpty());
        TestGame.tick(20);
        assertEquals(1, nativeRaids().size());
        RaidSettings settings = nativeRaids().get(0);
        assertEquals("barbarian_raid", settings.raidType());
        assertTrue(Math.hypot(settings.spawnAnchor().m_123341_(), settings.spawnAnchor().m_123343_()) > 64);
    }

    @Test
    void spawnedMobsGetTheConfiguredDifficultyMultiplier() {
        CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.set(2.0);
        run("/customraids force zombie_raid 1");
        // At multiplier 2.0 both values read 40.0; the multiplier is then set back to 1.5 for the
        // tests that follow.
        assertEquals(40.0f, mobs("minecraft:zombie").get(0).m_21233_());
        assertEquals(40.0f, mobs("minecraft:zombie").get(0).m_21223_());
        CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.set(1.5);
    }

    @Test
    void entityIntegration() {
        // Lookup needs the exact lowercase id; a mixed-case id or an unknown entity returns null.
        assertSame(BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("minecraft", "husk")),
                EntityIntegration.getEntityTypeById("minecraft:husk"));
        assertNull(EntityIntegration.getEntityTypeById("Minecraft:Husk"));
        assertNull(EntityIntegration.getEntityTypeById("minecraft:dragon"));

        run("/customraids force zombie_raid 1");
        Mob zombie = mobs("minecraft:zombie").get(0);
        assertTrue(EntityIntegration.isEntityAlive(zombie));
        zombie.kill();
        // A killed mob and a null reference both count as not alive.
        assertFalse(EntityIntegration.isEntityAlive(zombie));
        assertFalse(EntityIntegration.isEntityAlive(null));
    }
}
