/*
 * Checks the mod's raid scheduling and its running raids by advancing the example game's server
 * tick by tick and reading chat, mobs, boss bars and sounds. Every test starts from the setup's
 * config: MineColonies night timing on, chance 100, a 300 s cooldown, a 1200 s boss bar limit, and
 * zombie_raid enabled by command. Most tests then call baseline, which forces a raid and ends it,
 * to clear the nights counter and the cooldown. Times are written as day * 24000 plus an offset,
 * so 10 * 24000 + 14000 is tick 14000 of day 10.
 */
package com.example.customraids;

import static com.example.customraids.TestGame.mobs;
import static com.example.customraids.TestGame.run;
import static com.example.customraids.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.integration.MinecoloniesIntegration;
import com.minecolonies.core.MineColonies;

import example.ExampleGame;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The raid timers and running raids, driven by the server tick as the game drives them. */
class ServerTickTest {
    private ExampleGame game;

    @BeforeEach
    void defaults() {
        game = TestGame.game();
        TestGame.resetRaids();
        // After resetRaids the zombie raid starts disabled, as ScreensTest's "Status: Disabled"
        // button shows, so it is enabled through the mod's command.
        run("/customraids raidtype enable zombie_raid true");
        CustomRaidConfig.ENABLE_CUSTOM_RAIDS.set(true);
        CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.set(true);
        CustomRaidConfig.RAID_CHANCE.set(100);
        CustomRaidConfig.RAID_COOLDOWN_SECONDS.set(300);
        CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.set(1200);
    }

    private void nights(int minimum, int average) {
        CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.set(minimum);
        CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.set(average);
    }

    private void clearMobs() {
        // Everything except players is removed, including guards and citizens that tests summoned.
        for (Entity entity : game.level.getAllEntities()) {
            if (!(entity instanceof ServerPlayer)) {
                entity.m_146870_();
            }
        }
    }

    /** Morning of the given day, with the nights counter and cooldown cleared by a forced raid that is then ended. */
    private void baseline(long day) {
        // Tick 1000 is morning, well before nightfall, which these tests place between 12990 and
        // 13030.
        game.level.setDayTime(day * 24000 + 1000);
        tick(20);
        // A forced one-zombie raid resets the counter. Clearing its mob and ticking 20 more lets
        // the raid end before chat is cleared, so later counts see only new raids.
        run("/customraids force zombie_raid 1");
        clearMobs();
        tick(20);
        game.player.getChat().clear();
    }

    private void tickTo(long dayTime) {
        // Ticks the difference. A target at or before the current time gives a count of zero or
        // less, and no ticks are run.
        tick((int) (dayTime - game.level.m_46468_()));
    }

    private Mob summon(String id, double x, double z) {
        Mob mob = (Mob) BuiltInRegistries.f_256780_.m_7745_(ResourceLocation.m_135820_(id)).m_20615_(game.level);
        mob.m_6034_(x, 64, z);
        game.level.m_7967_(mob);
        return mob;
    }

    private long raidsBegun() {
        // Counts exact chat lines, so one started raid adds one.
        return game.player.getChat().stream().filter(line -> line.equals("A Zombie Raid has begun near your colony!")).count();
    }

    @Test
    void nightfallCountsOneNightADayAndARaidResetsTheCount() {
        // With a minimum of 2, day 10's nightfall is night one and does not raid. Day 11 has no
        // raid at 12990, but 40 more ticks cross nightfall and the second night raids.
        nights(2, 3);
        baseline(10);
        tickTo(10 * 24000 + 14000);
        assertEquals(0, raidsBegun(), "one night is below the minimum of two");
        tickTo(11 * 24000 + 12990);
        assertEquals(0, raidsBegun());
        tick(40);
        assertEquals(1, raidsBegun(), "the second nightfall raids");

        // The raid reset the count, so day 12 is night one again and day 13, night two, raids.
        tickTo(12 * 24000 + 14000);
        assertEquals(1, raidsBegun(), "the raid set the count back to zero");
        tickTo(13 * 24000 + 14000);
        assertEquals(2, raidsBegun());
    }

    @Test
    void aStepAcrossTheNightfallWindowFiresIt() {
        nights(1, 2);
        baseline(20);
        // The time jumps from 12900 to 13150 in one step and never rests near nightfall, yet the
        // raid starts.
        game.level.setDayTime(20 * 24000 + 12900);
        tick(20);
        game.level.setDayTime(20 * 24000 + 13150);
        tick(20);
        assertFalse(mobs("minecraft:zombie").isEmpty());
        assertTrue(game.player.getChat().contains("A Zombie Raid has begun near your colony!"));
    }

    @Test
    void skippedDaysAllCountAsNights() {
        nights(5, 6);
        baseline(30);
        // Jumping from day 30 to day 35 counts the five skipped nights, meeting the minimum of 5
        // on the first tick.
        game.level.setDayTime(35 * 24000 + 14000);
        tick(20);
        assertFalse(mobs("minecraft:zombie").isEmpty());
    }

    @Test
    void nightlyRollUsesMineColoniesNightsUnlessConfigured() {
        // With -1 the nights come from MineColonies' settings, 10 and 14 here. Night 9 is below
        // the minimum even with a roll of 0.0. Night 12 raids on a roll of 0.2 but not on 0.99.
        // Night 17, past 14 + 2, raids even on 0.99.
        nights(-1, -1);
        RandomSource high = TestGame.fixedRandom(0, 0.99);
        RandomSource low = TestGame.fixedRandom(0, 0.2);
        assertFalse(MinecoloniesIntegration.shouldRaidThisNight(9, TestGame.fixedRandom(0, 0.0)));
        assertFalse(MinecoloniesIntegration.shouldRaidThisNight(12, high));
        assertTrue(MinecoloniesIntegration.shouldRaidThisNight(12, low));
        assertTrue(MinecoloniesIntegration.shouldRaidThisNight(17, high));

        // Lowering MineColonies' minimum to 3 makes night 9 eligible.
        MineColonies.getConfig().getServer().minimumNumberOfNightsBetweenRaids.set(3);
        assertTrue(MinecoloniesIntegration.shouldRaidThisNight(9, TestGame.fixedRandom(0, 0.0)));
        MineColonies.getConfig().getServer().minimumNumberOfNightsBetweenRaids.set(10);
        // Once the mod's values are not -1 they are used instead: a minimum of 20 keeps night 19
        // from raiding.
        nights(20, 5);
        // An average at or below the minimum is raised to minimum + 1.
        assertEquals(21, MinecoloniesIntegration.resolveAverageNightsBetweenRaids(20));
        assertFalse(MinecoloniesIntegration.shouldRaidThisNight(19, TestGame.fixedRandom(0, 0.0)));
    }

    @Test
    void legacyTimingRollsEachSecondAndHoldsItsCooldown() {
        CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.set(false);
        // Legacy timing rolls every 20 ticks, and a chance of 1 in 1 raids on the first roll.
        // After 200 more ticks the 300 s cooldown still blocks the next raid, and 300 * 20 ticks
        // later it has run out.
        CustomRaidConfig.RAID_CHANCE.set(1);
        baseline(40);
        game.level.setDayTime(40 * 24000 + 14000);
        tick(20);
        assertFalse(mobs("minecraft:zombie").isEmpty());

        clearMobs();
        tick(200);
        assertTrue(mobs("minecraft:zombie").isEmpty(), "the cooldown holds the next raid");
        tick(300 * 20);
        assertFalse(mobs("minecraft:zombie").isEmpty());
    }

    @Test
    void mobsAreSteeredToAGuardThenACitizenThenTheTownHall() {
        baseline(50);
        Mob guard = summon("minecolonies:mercenary", 10, 0);
        Mob citizen = summon("minecolonies:citizen", -10, 0);
        run("/customraids force zombie_raid 2");
        tick(20);
        List<Mob> zombies = mobs("minecraft:zombie");
        // The first zombie targets the guard. Once the guard dies, the second zombie targets the
        // citizen. With both dead the target is cleared and the goal and look-at values read 0.5.
        assertSame(guard, zombies.get(0).getTarget());

        guard.kill();
        tick(40);
        assertSame(citizen, zombies.get(1).getTarget());

        citizen.kill();
        tick(40);
        assertNull(zombies.get(0).getTarget());
        assertEquals(0.5, zombies.get(0).m_21573_().getGoal()[0]);
        assertEquals(0.5, zombies.get(0).m_21563_().getLookAt()[2]);
    }

    @Test
    void mobsAreSteeredForAHundredTicksThenLeftFreeForAHundred() {
        baseline(60);
        Mob citizen = summon("minecolonies:citizen", -10, 0);
        run("/customraids force zombie_raid 1");
        // Steering runs in 200-tick cycles, 100 ticks steered and 100 free. At 100 the zombie has
        // the citizen, and a guard summoned then is ignored until 180. By 220, a new cycle,
        // steering has picked the guard.
        tick(20 + 80);
        Mob zombie = mobs("minecraft:zombie").get(0);
        assertSame(citizen, zombie.getTarget());

        Mob guard = summon("minecolonies:mercenary", 10, 0);
        tick(80);
        assertSame(citizen, zombie.getTarget(), "left free from tick 100 to 199 of its cycle");
        tick(40);
        assertSame(guard, zombie.getTarget());
    }

    @Test
    void theBossBarFallsAsMobsDieAndVictoryIsAnnounced() {
        baseline(70);
        run("/customraids force zombie_raid 4");
        List<Mob> zombies = mobs("minecraft:zombie");
        assertEquals(1, game.player.getBossBars().size());
        zombies.get(0).kill();
        tick(20);
        // One of four zombies dead leaves the bar at 0.75.
        assertEquals(0.75f, game.player.getBossBars().get(0).getProgress());

        zombies.forEach(LivingEntity::kill);
        // The sound count is taken before the ticks, so get(sounds) is the first sound played once
        // all the zombies are dead.
        int sounds = game.level.getPlayedSounds().size();
        tick(20);
        assertTrue(TestGame.lastChat().matches("Zombie Raid - .* has been defeated!"), TestGame.lastChat());
        assertTrue(game.level.getPlayedSounds().get(sounds).startsWith("minecraft:ui.toast.challenge_complete"));
        assertTrue(game.player.getBossBars().isEmpty());
    }

    @Test
    void aPlayerWhoComesNearAfterTheStartIsShownTheBossBar() {
        baseline(110);
        // At 2000, 2000 the player is not shown the bar at the start. After moving to the centre
        // the bar appears within 60 ticks, so the raid looks for nearby players while it runs.
        game.player.m_6034_(2000, 64, 2000);
        run("/customraids forcecolony 1 zombie_raid 2");
        tick(20);
        assertTrue(game.player.getBossBars().isEmpty());
        game.player.m_6034_(0.5, 64, 0.5);
        tick(60);
        assertEquals(1, game.player.getBossBars().size());
    }

    @Test
    void aMobAtTheTownHallWithNoDefenderLeftIsADefeat() {
        baseline(80);
        run("/customraids force zombie_raid 2");
        // With no guard or citizen, the two zombies reach the town hall within 1000 ticks. The
        // raid is lost, the horn plays at (0, 64, 0) and the zombies are removed.
        tick(1000);
        assertTrue(TestGame.lastChat().matches("Zombie Raid - .* has breached your colony!"), TestGame.lastChat());
        assertTrue(game.level.getPlayedSounds().get(game.level.getPlayedSounds().size() - 1)
                .startsWith("minecraft:event.raid.horn at (0, 64, 0)"));
        assertTrue(mobs("minecraft:zombie").isEmpty());
    }

    @Test
    void aRaidThatOutlastsItsTimeIsRemovedWithoutAMessage() {
        // 60 s is 1200 ticks. A guard at z 150 leaves a defender, so the raid is not ended by a
        // breach. Both zombies remain at 1100 ticks and are gone by 1300, with no chat line and no
        // boss bar.
        CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.set(60);
        baseline(90);
        summon("minecolonies:mercenary", 0, 150);
        run("/customraids force zombie_raid 2");
        game.player.getChat().clear();
        tick(1100);
        assertEquals(2, mobs("minecraft:zombie").size());
        tick(200);
        assertTrue(mobs("minecraft:zombie").isEmpty());
        assertTrue(game.player.getChat().isEmpty(), game.player.getChat().toString());
        assertTrue(game.player.getBossBars().isEmpty());
    }

    @Test
    void runningRaidsEndWhileCustomRaidsAreDisabled() {
        baseline(100);
        // A raid forced while custom raids are disabled still starts, and it ends with the victory
        // message once its zombie is dead.
        CustomRaidConfig.ENABLE_CUSTOM_RAIDS.set(false);
        run("/customraids force zombie_raid 1");
        TestGame.killAll("minecraft:zombie");
        tick(20);
        assertTrue(TestGame.lastChat().endsWith("has been defeated!"), TestGame.lastChat());
    }
}
