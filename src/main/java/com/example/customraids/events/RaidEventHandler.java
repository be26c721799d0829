/*
 * Runs custom raids against MineColonies colonies on a Forge server, started either by a
 * server-tick scheduler or by operator commands. Both paths go through runRaidFlow, which resolves
 * the target colony and its raid level, picks a raid type from DynamicRaidTypeManager, finds a
 * spawn point outside the colony, spawns the planned entities and registers an
 * ActiveCustomRaidBar. The scheduler uses one of two modes: day-time windows gated by a night
 * counter, or a game-time cooldown plus a random roll. Static fields hold the timing state and the
 * map of active bars, and the tick handler and command handlers share them. Every 20 server ticks
 * each active bar counts its living raiders, steers them toward a colony target at intervals, and
 * ends in victory, defeat or timeout.
 */
package com.example.customraids.events;

import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.integration.EntityIntegration;
import com.example.customraids.integration.MinecoloniesIntegration;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "mccustomraids", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RaidEventHandler {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Counts END-phase ticks so that work runs on every 20th one. After the int wraps to a
     * negative value, the remainder is zero again only at multiples of 20, so the cadence
     * continues.
     */
    private static int tickCounter = 0;
    /**
     * Game time before which legacy mode does not try a raid. runRaidFlow sets it after each
     * success, and a forced raid sets it back to 0 so the next legacy check can try at once.
     */
    private static long nextRaidAllowedGameTime = 0L;
    /**
     * Nightfalls counted since the last successful scheduled raid. It is passed to
     * shouldRaidThisNight and keeps growing while attempts fail or are declined.
     */
    private static int nightsSinceLastCustomRaid = 0;
    /**
     * Day number on which the night window last fired. The starting value of -1 differs from every
     * real day, so day 0 can still fire.
     */
    private static long lastNightfallDay = -1L;
    /**
     * Day number on which the day-check window last fired. It is set only when that window also
     * had an eligible raid type.
     */
    private static long lastDaySpawnCheckDay = -1L;
    /**
     * Day time seen on the previous scheduled check. The starting -1 sends the first check down
     * the path that only tests window membership.
     */
    private static long lastObservedDayTime = -1L;
    /**
     * Last day each custom window start fired, keyed by its start tick. A start missing from the
     * map reads as -1, so it can fire on any day.
     */
    private static final Map<Integer, Long> lastCustomSpawnCheckDayByStart = new HashMap<>();
    /**
     * Length of each spawn window. Checks run every 20 ticks, so a 100-tick window is seen on
     * about five checks, and the per-day guard lets only one of them fire.
     */
    private static final long SPAWN_CHECK_WINDOW_TICKS = 100L;

    /**
     * Source of bar ids, starting at 1 and incremented once per started raid. The ids serve as
     * keys of ACTIVE_CUSTOM_RAID_BARS.
     */
    private static int nextCustomRaidBarId = 1;
    /**
     * Insertion order is kept, so bars are ticked in the order their raids started.
     */
    private static final Map<Integer, ActiveCustomRaidBar> ACTIVE_CUSTOM_RAID_BARS = new LinkedHashMap<>();

    /**
     * Suggests every key of the entity type registry that spawnSingleEntity reads from, for the
     * entityId arguments.
     */
    private static final SuggestionProvider<CommandSourceStack> ENTITY_ID_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82926_(BuiltInRegistries.f_256780_.m_6566_(), builder);

    /**
     * Reads the current raid type list on each suggestion request, so types added or removed by
     * command show up right away.
     */
    private static final SuggestionProvider<CommandSourceStack> RAID_TYPE_ID_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82981_(
                    DynamicRaidTypeManager.listAll().stream().map(def -> def.id),
                    builder
            );

    /**
     * Suggests only the default MineColonies raid type names. The argument is a plain word, so
     * other values are still accepted.
     */
    private static final SuggestionProvider<CommandSourceStack> MC_RAID_TYPE_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82970_(
                    Arrays.asList(MinecoloniesIntegration.DEFAULT_MINECOLONIES_RAID_TYPES),
                    builder
            );

    /**
     * Suggests colony ids found in the executing source's level, turned into strings because the
     * suggestion helper takes text.
     */
    private static final SuggestionProvider<CommandSourceStack> COLONY_ID_SUGGESTIONS =
            (ctx, builder) -> {
                // The level comes from the command source, so suggestions follow the dimension the
                // command runs in.
                ServerLevel level = ctx.getSource().m_81372_();
                List<Integer> colonyIds = MinecoloniesIntegration.getAllColonyIds(level);
                List<String> suggestions = new ArrayList<>();
                for (Integer id : colonyIds) {
                    suggestions.add(String.valueOf(id));
                }
                return SharedSuggestionProvider.m_82970_(suggestions, builder);
            };

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase means each server tick is counted once. The check also
        // skips ticks when the server returns no `world` level.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129783_() == null) {
            return;
        }

        tickCounter++;
        if (tickCounter % 20 != 0) {
            return;
        }

        // `world` supplies the clock and the candidate anchor players for both schedulers. Only
        // its players can anchor a scheduled raid.
        ServerLevel world = event.getServer().m_129783_();
        // Active raid bars are advanced even when custom raids are disabled, so raids already
        // running still finish and get cleaned up. A raid forced in another dimension lives in
        // that level, so every level is passed in.
        for (ServerLevel level : event.getServer().m_129785_()) {
            tickActiveCustomRaidBars(level);
        }

        // Checked after the bars are advanced, so turning the option off stops new raids without
        // freezing raids already running.
        if (!CustomRaidConfig.ENABLE_CUSTOM_RAIDS.get()) {
            return;
        }

        // The two schedulers exclude each other: with MineColonies timing on, the legacy
        // cooldown-and-chance path never runs.
        if (CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.get()) {
            tryMinecoloniesScheduledRaids(world);
            return;
        }

        tryLegacyTimedRaid(world);
    }

    /**
     * Splits day time into a day number and a time of day; for example, 49,500 gives day 2 and
     * time 1,500. It then takes one of three paths: on the first check, or when the clock stood
     * still or went back, it only tests window membership; on a forward step within the same day
     * it also catches windows jumped over; on a step into a new day it counts the nightfalls
     * passed. When any window fired, it runs the gates and the raid flow.
     */
    private static void tryMinecoloniesScheduledRaids(ServerLevel world) {
        long dayTime = world.m_46468_();
        long day = dayTime / 24000L;
        long timeOfDay = dayTime % 24000L;

        // The old value is saved before it is overwritten, because every path below compares
        // against the reading from the previous check.
        long previousDayTime = lastObservedDayTime;
        lastObservedDayTime = dayTime;

        boolean shouldAttempt = false;

        // Covers the first check and a clock that did not move forward, as when time is set back
        // or the daylight cycle is frozen. Neither gives a forward span to test for crossings.
        if (previousDayTime < 0L || dayTime <= previousDayTime) {
            // The night window fires at most once per day and adds one night to the counter that
            // shouldRaidThisNight sees.
            if (detectTimedSpawnWindow(day, timeOfDay, DynamicRaidTypeManager.NIGHT_START_TICK, lastNightfallDay)) {
                lastNightfallDay = day;
                nightsSinceLastCustomRaid++;
                shouldAttempt = true;
            }

            // The day window is marked only when some raid type is eligible at DAY_CHECK_TICK.
            // Otherwise later checks the same day may still fire it while time remains inside the
            // window.
            if (detectTimedSpawnWindow(day, timeOfDay, DynamicRaidTypeManager.DAY_CHECK_TICK, lastDaySpawnCheckDay)) {
                if (DynamicRaidTypeManager.hasEligibleRaidsAtTime(DynamicRaidTypeManager.DAY_CHECK_TICK)) {
                    lastDaySpawnCheckDay = day;
                    shouldAttempt = true;
                }
            }

            // Only the first custom window that fires with an eligible raid type is marked. The
            // break leaves any other window unmarked, so it can fire on a later check.
            for (int customStart : DynamicRaidTypeManager.getCustomSpawnWindowStarts()) {
                long lastCustomDay = lastCustomSpawnCheckDayByStart.getOrDefault(customStart, -1L);
                if (detectTimedSpawnWindow(day, timeOfDay, customStart, lastCustomDay)) {
                    if (DynamicRaidTypeManager.hasEligibleRaidsAtTime(customStart)) {
                        lastCustomSpawnCheckDayByStart.put(customStart, day);
                        shouldAttempt = true;
                        break;
                    }
                }
            }
        } else {
            // On this path dayTime is larger than previousDayTime, so day is at least previousDay.
            // The test below therefore means the same day.
            long previousDay = previousDayTime / 24000L;
            if (day <= previousDay) {
                // Unlike detectTimedSpawnWindow, this also fires when the window start was passed
                // between two checks, as after a time command that skips forward within the day.
                if (shouldTriggerSpawnWindow(previousDayTime, dayTime, day, timeOfDay, DynamicRaidTypeManager.NIGHT_START_TICK, lastNightfallDay)) {
                    lastNightfallDay = day;
                    nightsSinceLastCustomRaid++;
                    shouldAttempt = true;
                }

                if (shouldTriggerSpawnWindow(previousDayTime, dayTime, day, timeOfDay, DynamicRaidTypeManager.DAY_CHECK_TICK, lastDaySpawnCheckDay)) {
                    if (DynamicRaidTypeManager.hasEligibleRaidsAtTime(DynamicRaidTypeManager.DAY_CHECK_TICK)) {
                        lastDaySpawnCheckDay = day;
                        shouldAttempt = true;
                    }
                }

                // Same once-per-check rule as the custom loop above: the first window that fires
                // with an eligible type is marked, and the rest wait.
                for (int customStart : DynamicRaidTypeManager.getCustomSpawnWindowStarts()) {
                    long lastCustomDay = lastCustomSpawnCheckDayByStart.getOrDefault(customStart, -1L);
                    if (shouldTriggerSpawnWindow(previousDayTime, dayTime, day, timeOfDay, customStart, lastCustomDay)) {
                        if (DynamicRaidTypeManager.hasEligibleRaidsAtTime(customStart)) {
                            lastCustomSpawnCheckDayByStart.put(customStart, day);
                            shouldAttempt = true;
                            break;
                        }
                    }
                }
            } else {
                // The clock entered a new day: by the plain step past midnight, by sleeping or by a
                // time command. Each nightfall passed on the way counts as a night, capped to the int
                // range so a huge jump cannot overflow. A window of today is marked as done only when
                // it is already behind, so today's windows still fire after a plain midnight step.
                nightsSinceLastCustomRaid += (int) Math.min(
                        Math.floorDiv(dayTime - DynamicRaidTypeManager.NIGHT_START_TICK, 24000L)
                                - Math.floorDiv(previousDayTime - DynamicRaidTypeManager.NIGHT_START_TICK, 24000L),
                        Integer.MAX_VALUE);
                // For example, taking a night start of 13,000: a jump from 5,000 to 62,000 adds
                // floorDiv(49,000, 24,000) = 2 minus floorDiv(-8,000, 24,000) = -1, which is 3
                // nights (at 13,000, 37,000 and 61,000), and since 14,000 is past the start, day 2
                // is marked. A plain step from 23,990 to 24,010 adds 0 - 0 = 0.
                lastNightfallDay = timeOfDay >= DynamicRaidTypeManager.NIGHT_START_TICK ? day : lastNightfallDay;
                lastDaySpawnCheckDay = timeOfDay >= DynamicRaidTypeManager.DAY_CHECK_TICK ? day : lastDaySpawnCheckDay;
                // On a day change, no window test is made. An attempt follows whenever any type is
                // eligible at the current time, and the custom window map is left untouched.
                if (DynamicRaidTypeManager.hasEligibleRaidsAtTime(timeOfDay)) {
                    shouldAttempt = true;
                }
            }
        }

        // The gates run in order: some window fired, the night counter passes, a type is eligible
        // now, and a player exists. Windows were already marked above, so a failure at any gate
        // uses up that window for the day.
        if (!shouldAttempt) {
            return;
        }

        // A false here leaves nightsSinceLastCustomRaid unchanged, so the next nightfall passes a
        // larger count.
        if (!MinecoloniesIntegration.shouldRaidThisNight(nightsSinceLastCustomRaid, world.m_213780_())) {
            return;
        }

        // Checked again because a window can fire by being crossed, and the current time of day
        // may then lie outside the times some types allow.
        if (!DynamicRaidTypeManager.hasEligibleRaidsAtTime(timeOfDay)) {
            return;
        }

        RandomSource random = world.m_213780_();
        // A random online player of `world` anchors the raid. runRaidFlow uses the colony around
        // that player as the target.
        ServerPlayer anchor = getRandomPlayer(world, random);
        if (anchor == null) {
            return;
        }

        // null type, -1 count, -1 colony and manual=false mean: nearest colony to the anchor, a
        // random eligible type, a randomly sized plan, the time-of-day check and a native
        // MineColonies raid when the type names one.
        RaidExecutionResult result = runRaidFlow(world, anchor, random, null, -1, -1, false);
        if (result.success) {
            // Only a success resets the counter. A failure is logged at debug level, and the
            // counter keeps growing toward the next night.
            nightsSinceLastCustomRaid = 0;
        } else {
            LOGGER.debug("Scheduled custom raid attempt failed: {}", result.message);
        }
    }

    /**
     * Returns false if this window already fired today. Otherwise it fires when the time is inside
     * the window now or the window start lies in the span since the last check. For example, with
     * a start of 6,000, a previous reading of 5,950 and a current one of 6,150: 6,150 is outside
     * [6,000, 6,100), but 5,950 < 6,000 <= 6,150, so it fires.
     */
    private static boolean shouldTriggerSpawnWindow(long previousDayTime,
                                                    long dayTime,
                                                    long day,
                                                    long timeOfDay,
                                                    long windowStart,
                                                    long lastTriggeredDay) {
        if (day == lastTriggeredDay) {
            return false;
        }

        if (isInsideSpawnWindow(timeOfDay, windowStart)) {
            return true;
        }

        return crossedSpawnWindow(previousDayTime, dayTime, windowStart);
    }

    /**
     * The range is half-open: a start of 13,000 covers 13,000 to 13,099.
     */
    private static boolean isInsideSpawnWindow(long timeOfDay, long windowStart) {
        return timeOfDay >= windowStart && timeOfDay < (windowStart + SPAWN_CHECK_WINDOW_TICKS);
    }

    /**
     * Returns false when time did not move forward. Any change of day counts as crossed, whatever
     * the window. Callers in this class reach it only within the same day, so that case does not
     * arise from them.
     */
    private static boolean crossedSpawnWindow(long previousDayTime, long currentDayTime, long windowStart) {
        if (currentDayTime <= previousDayTime) {
            return false;
        }

        long previousDay = previousDayTime / 24000L;
        long currentDay = currentDayTime / 24000L;
        if (currentDay > previousDay) {
            return true;
        }

        long previousTimeOfDay = previousDayTime % 24000L;
        long currentTimeOfDay = currentDayTime % 24000L;
        if (previousTimeOfDay < currentTimeOfDay) {
            // The start must be strictly after the previous time of day, because a start equal to
            // it was already inside the window on that check.
            return windowStart > previousTimeOfDay && windowStart <= currentTimeOfDay;
        }

        return false;
    }

    /**
     * Used when no forward span exists: only window membership and the per-day guard decide.
     */
    private static boolean detectTimedSpawnWindow(long day, long timeOfDay, long windowStart, long lastTriggeredDay) {
        if (day == lastTriggeredDay) {
            return false;
        }

        return isInsideSpawnWindow(timeOfDay, windowStart);
    }

    /**
     * Gates a raid by the game-time cooldown, then by an eligible type at the current time of day,
     * then by a roll that passes when nextInt(chance) returns 0. With RAID_CHANCE 100 and checks
     * every 20 ticks, the roll passes on average once in 100 checks, about once per 2,000 ticks.
     */
    private static void tryLegacyTimedRaid(ServerLevel world) {
        long gameTime = world.m_46467_();
        if (gameTime < nextRaidAllowedGameTime) {
            return;
        }

        RandomSource random = world.m_213780_();

        long timeOfDay = world.m_46468_() % 24000L;
        if (!DynamicRaidTypeManager.hasEligibleRaidsAtTime(timeOfDay)) {
            return;
        }

        int chance = CustomRaidConfig.RAID_CHANCE.get();
        if (random.m_188503_(chance) != 0) {
            return;
        }

        // With no player in `world` there is no anchor, and the cooldown stays unchanged, so the
        // next check tries again.
        ServerPlayer anchor = getRandomPlayer(world, random);
        if (anchor == null) {
            return;
        }

        RaidExecutionResult result = runRaidFlow(world, anchor, random, null, -1, -1, false);
        if (result.success) {
            int cooldownSeconds = CustomRaidConfig.RAID_COOLDOWN_SECONDS.get();
            // Converts seconds to ticks at 20 per second; 300 s gives 6,000 ticks. It overwrites
            // the value runRaidFlow just set, using the game time read at the start of this same
            // check.
            nextRaidAllowedGameTime = gameTime + (cooldownSeconds * 20L);
        }
    }

    /**
     * Runs after every successful forced raid. Zeroing the cooldown undoes the value runRaidFlow
     * set, so legacy mode may try again on its next check, and the night counter starts over for
     * MineColonies timing.
     */
    private static void resetRaidTimingAfterForcedRaid() {
        nightsSinceLastCustomRaid = 0;
        nextRaidAllowedGameTime = 0L;
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The same tree is registered under two roots, so every subcommand works under either
        // name.
        registerCommands(event, "minecoloniescustomraids");
        registerCommands(event, "customraids");
    }

    /**
     * Builds the command tree under baseCommand. The requires predicate with level 2 sits on the
     * root literal, so every subcommand inherits it. Brigadier enforces the argument ranges before
     * any handler runs: count 1..50, colonyId from 1, minRaidLevel 0..10,000, weight 1..1,000,
     * minSpawn and maxSpawn 1..100, index 0..99. The force and forcecolony branches all end in
     * forceRaid, with null or -1 for omitted arguments.
     */
    private static void registerCommands(RegisterCommandsEvent event, String baseCommand) {
        event.getDispatcher().register(
                Commands.m_82127_(baseCommand)
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("reload")
                                .executes(ctx -> reloadRaidTypes(ctx.getSource()))
                        )
                        .then(Commands.m_82127_("colonyinfo")
                                .then(Commands.m_82129_("colonyId", IntegerArgumentType.integer(1))
                                        .suggests(COLONY_ID_SUGGESTIONS)
                                        .executes(ctx -> colonyInfo(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "colonyId")))
                                )
                        )
                        .then(Commands.m_82127_("force")
                                .executes(ctx -> forceRaid(ctx.getSource(), null, -1, null))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                                        .executes(ctx -> forceRaid(ctx.getSource(),
                                                null,
                                                IntegerArgumentType.getInteger(ctx, "count"),
                                                null)))
                                .then(Commands.m_82129_("typeId", StringArgumentType.word())
                                        .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                        .executes(ctx -> forceRaid(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "typeId"),
                                                -1,
                                                null))
                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                                                .executes(ctx -> forceRaid(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "typeId"),
                                                        IntegerArgumentType.getInteger(ctx, "count"),
                                                        null)))
                                )
                        )
                        .then(Commands.m_82127_("forcecolony")
                                .then(Commands.m_82129_("colonyId", IntegerArgumentType.integer(1))
                                        .executes(ctx -> forceRaid(ctx.getSource(),
                                                null,
                                                -1,
                                                IntegerArgumentType.getInteger(ctx, "colonyId")))
                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                                                .executes(ctx -> forceRaid(ctx.getSource(),
                                                        null,
                                                        IntegerArgumentType.getInteger(ctx, "count"),
                                                        IntegerArgumentType.getInteger(ctx, "colonyId"))))
                                        .then(Commands.m_82129_("typeId", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .executes(ctx -> forceRaid(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "typeId"),
                                                        -1,
                                                        IntegerArgumentType.getInteger(ctx, "colonyId")))
                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                                                        .executes(ctx -> forceRaid(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "typeId"),
                                                                IntegerArgumentType.getInteger(ctx, "count"),
                                                                IntegerArgumentType.getInteger(ctx, "colonyId")))))
                                )
                        )
                        .then(Commands.m_82127_("raidtype")
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> listRaidTypes(ctx.getSource()))
                                )
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .then(Commands.m_82129_("entityId", StringArgumentType.word())
                                                        .suggests(ENTITY_ID_SUGGESTIONS)
                                                        .then(Commands.m_82129_("minRaidLevel", IntegerArgumentType.integer(0, 10_000))
                                                                .then(Commands.m_82129_("weight", IntegerArgumentType.integer(1, 1000))
                                                                        .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                                                                .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                                                                        .then(Commands.m_82129_("minecoloniesRaidType", StringArgumentType.word())
                                                                                                .suggests(MC_RAID_TYPE_SUGGESTIONS)
                                                                                                .executes(ctx -> addRaidType(ctx.getSource(),
                                                                                                        StringArgumentType.getString(ctx, "id"),
                                                                                                        StringArgumentType.getString(ctx, "entityId"),
                                                                                                        IntegerArgumentType.getInteger(ctx, "minRaidLevel"),
                                                                                                        IntegerArgumentType.getInteger(ctx, "weight"),
                                                                                                        IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                                                                        IntegerArgumentType.getInteger(ctx, "maxSpawn"),
                                                                                                        StringArgumentType.getString(ctx, "minecoloniesRaidType"))))))))))
                                )
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .executes(ctx -> removeRaidType(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id")))
                                        )
                                )
                                .then(Commands.m_82127_("enable")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                                        .executes(ctx -> setRaidTypeEnabled(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                BoolArgumentType.getBool(ctx, "enabled"))))
                                        )
                                )
                                .then(Commands.m_82127_("addentry")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("entityId", StringArgumentType.word())
                                                        .suggests(ENTITY_ID_SUGGESTIONS)
                                                        .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                                                .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                                                        .executes(ctx -> addRaidTypeEntry(ctx.getSource(),
                                                                                StringArgumentType.getString(ctx, "id"),
                                                                                StringArgumentType.getString(ctx, "entityId"),
                                                                                IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                                                IntegerArgumentType.getInteger(ctx, "maxSpawn")))))))
                                )
                                .then(Commands.m_82127_("removeentry")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(0, 99))
                                                        .executes(ctx -> removeRaidTypeEntry(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "index"))))
                                        )
                                )
                                .then(Commands.m_82127_("setentry")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(0, 99))
                                                        .then(Commands.m_82129_("entityId", StringArgumentType.word())
                                                                .suggests(ENTITY_ID_SUGGESTIONS)
                                                                .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                                                        .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                                                                .executes(ctx -> setRaidTypeEntry(ctx.getSource(),
                                                                                        StringArgumentType.getString(ctx, "id"),
                                                                                        IntegerArgumentType.getInteger(ctx, "index"),
                                                                                        StringArgumentType.getString(ctx, "entityId"),
                                                                                        IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                                                        IntegerArgumentType.getInteger(ctx, "maxSpawn"))))))))
                                )
                                .then(Commands.m_82127_("setentity")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("entityId", StringArgumentType.word())
                                                        .suggests(ENTITY_ID_SUGGESTIONS)
                                                        .executes(ctx -> setRaidTypeEntity(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                StringArgumentType.getString(ctx, "entityId"))))
                                        )
                                )
                                .then(Commands.m_82127_("setlevel")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("minRaidLevel", IntegerArgumentType.integer(0, 10_000))
                                                        .executes(ctx -> setRaidTypeLevel(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "minRaidLevel"))))
                                        )
                                )
                                .then(Commands.m_82127_("setweight")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("weight", IntegerArgumentType.integer(1, 1000))
                                                        .executes(ctx -> setRaidTypeWeight(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "weight"))))
                                        )
                                )
                                .then(Commands.m_82127_("setcount")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                                        .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                                                .executes(ctx -> setRaidTypeCount(ctx.getSource(),
                                                                        StringArgumentType.getString(ctx, "id"),
                                                                        IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                                        IntegerArgumentType.getInteger(ctx, "maxSpawn")))))
                                        )
                                )
                                .then(Commands.m_82127_("setmcraid")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("minecoloniesRaidType", StringArgumentType.word())
                                                        .suggests(MC_RAID_TYPE_SUGGESTIONS)
                                                        .executes(ctx -> setRaidTypeMinecoloniesType(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                StringArgumentType.getString(ctx, "minecoloniesRaidType"))))
                                        )
                                )
                        )
        );
    }

    /**
     * Returns 1 as the command result after the manager reloads its raid types.
     */
    private static int reloadRaidTypes(CommandSourceStack source) {
        DynamicRaidTypeManager.reload();
        source.m_288197_(() -> Component.m_237113_("Custom raid types reloaded."), false);
        return 1;
    }

    /**
     * A negative raid level from the integration means the colony was not found, and the command
     * returns 0. The feedback text uses section-sign formatting codes for colour.
     */
    private static int colonyInfo(CommandSourceStack source, int colonyId) {
        ServerLevel level = source.m_81372_();
        int raidLevel = MinecoloniesIntegration.getColonyRaidLevelById(level, colonyId);
        
        if (raidLevel < 0) {
            source.m_81352_(Component.m_237113_("Could not find colony with ID: " + colonyId));
            return 0;
        }
        
        source.m_288197_(() -> Component.m_237113_(
                "§6=== Colony Info (ID: " + colonyId + ") ===\n" +
                "§eRaid Level: §a" + raidLevel
        ), false);
        
        LOGGER.info("Colony {} raid level: {}", colonyId, raidLevel);
        return 1;
    }

    /**
     * Sends one header line and one line per type. The number of types is returned as the command
     * result, and an empty list returns 0 with an error.
     */
    private static int listRaidTypes(CommandSourceStack source) {
        List<DynamicRaidTypeManager.RaidTypeDefinition> list = DynamicRaidTypeManager.listAll();
        if (list.isEmpty()) {
            source.m_81352_(Component.m_237113_("No raid types configured."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Configured raid types: " + list.size()), false);
        for (DynamicRaidTypeManager.RaidTypeDefinition def : list) {
            source.m_288197_(() -> Component.m_237113_(
                    "- " + def.id
                            + " name=\"" + def.displayName + "\""
                            + " composition=" + DynamicRaidTypeManager.formatCompositionSummary(def)
                            + " enabled=" + def.enabled
                            + " minLevel=" + def.minColonyRaidLevel
                            + " weight=" + def.weight
                            + " totalCount=" + def.minSpawnCount + "-" + def.maxSpawnCount
                            + " mcRaid=" + def.minecoloniesRaidType
            ), false);
        }
        return list.size();
    }

    /**
     * Only the entity id is validated. The new definition gets one spawn entry, enabled=true, its
     * id as display name and the default chat template. The whole object goes to addOrReplace, and
     * fields not set here keep their field defaults.
     */
    private static int addRaidType(CommandSourceStack source,
                                   String id,
                                   String entityId,
                                   int minLevel,
                                   int weight,
                                   int minSpawn,
                                   int maxSpawn,
                                   String mcRaidType) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = new DynamicRaidTypeManager.RaidTypeDefinition();
        def.id = id;
        def.enabled = true;
        def.displayName = id;
        def.chatMessage = "A {raid} has begun near your colony!";
        def.minColonyRaidLevel = minLevel;
        def.weight = weight;
        def.minecoloniesRaidType = mcRaidType;
        def.spawnEntries = new ArrayList<>();
        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(entityId, minSpawn, maxSpawn));

        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Added raid type: " + id), true);
        return 1;
    }

    /**
     * remove returning false is reported as an unknown id, and the command returns 0.
     */
    private static int removeRaidType(CommandSourceStack source, String id) {
        if (!DynamicRaidTypeManager.remove(id)) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Removed raid type: " + id), true);
        return 1;
    }

    /**
     * Every editor below follows the same order: look the type up with getById, change the object,
     * then hand it back to addOrReplace.
     */
    private static int setRaidTypeEnabled(CommandSourceStack source, String id, boolean enabled) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.enabled = enabled;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated enabled=" + enabled + " for " + def.id), true);
        return 1;
    }

    /**
     * The entity id is checked before the type lookup, so a bad entity id is reported even when
     * the type id is also unknown.
     */
    private static int addRaidTypeEntry(CommandSourceStack source,
                                        String id,
                                        String entityId,
                                        int minSpawn,
                                        int maxSpawn) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }

        // A definition read without entries gets a fresh list, so the add below has somewhere to
        // go.
        if (def.spawnEntries == null) {
            def.spawnEntries = new ArrayList<>();
        }

        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(entityId, minSpawn, maxSpawn));
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Added entry to " + def.id + ": " + entityId + " " + minSpawn + "-" + maxSpawn), true);
        return 1;
    }

    /**
     * The index range 0..99 from brigadier is checked again against the real size. For example,
     * with 3 entries, index 3 is rejected, and index 1 removes the second entry and shifts the
     * third down to index 1.
     */
    private static int removeRaidTypeEntry(CommandSourceStack source, String id, int index) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }

        if (def.spawnEntries == null || index < 0 || index >= def.spawnEntries.size()) {
            source.m_81352_(Component.m_237113_("Entry index out of range: " + index));
            return 0;
        }

        // Refuses to drop the only remaining entry, so this command never leaves a type with an
        // empty entry list.
        if (def.spawnEntries.size() <= 1) {
            source.m_81352_(Component.m_237113_("Cannot remove the last spawn entry from " + def.id));
            return 0;
        }

        DynamicRaidTypeManager.RaidSpawnEntry removed = def.spawnEntries.remove(index);
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Removed entry " + index + " from " + def.id + ": " + removed.entityId), true);
        return 1;
    }

    /**
     * Overwrites the entity and both counts of an existing entry in place. It cannot add entries,
     * so an index past the end is rejected.
     */
    private static int setRaidTypeEntry(CommandSourceStack source,
                                        String id,
                                        int index,
                                        String entityId,
                                        int minSpawn,
                                        int maxSpawn) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }

        if (def.spawnEntries == null || index < 0 || index >= def.spawnEntries.size()) {
            source.m_81352_(Component.m_237113_("Entry index out of range: " + index));
            return 0;
        }

        DynamicRaidTypeManager.RaidSpawnEntry entry = def.spawnEntries.get(index);
        entry.entityId = entityId;
        entry.minCount = minSpawn;
        entry.maxCount = maxSpawn;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated entry " + index + " for " + def.id + " => " + entityId + " " + minSpawn + "-" + maxSpawn), true);
        return 1;
    }

    /**
     * Changes only the first entry. A type with no entries gets one new entry for the entity with
     * counts 1 to 2.
     */
    private static int setRaidTypeEntity(CommandSourceStack source, String id, String entityId) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }

        if (def.spawnEntries == null || def.spawnEntries.isEmpty()) {
            def.spawnEntries = new ArrayList<>();
            def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(entityId, 1, 2));
        } else {
            def.spawnEntries.get(0).entityId = entityId;
        }

        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated first entry entity for " + def.id + " => " + entityId + " (deprecated: use setentry)"), true);
        return 1;
    }

    /**
     * Sets the lowest colony raid level at which runRaidFlow accepts this type.
     */
    private static int setRaidTypeLevel(CommandSourceStack source, String id, int level) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }

        def.minColonyRaidLevel = level;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated minColonyRaidLevel for " + def.id + " => " + level), true);
        return 1;
    }

    /**
     * Replaces the type's weight, which runs 1..1,000 from the argument range.
     */
    private static int setRaidTypeWeight(CommandSourceStack source, String id, int weight) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }

        def.weight = weight;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated weight for " + def.id + " => " + weight), true);
        return 1;
    }

    /**
     * Changes the counts of the first entry only. A type with no entries gets a new
     * minecraft:zombie entry with these counts.
     */
    private static int setRaidTypeCount(CommandSourceStack source, String id, int minSpawn, int maxSpawn) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }

        if (def.spawnEntries == null || def.spawnEntries.isEmpty()) {
            def.spawnEntries = new ArrayList<>();
            def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry("minecraft:zombie", minSpawn, maxSpawn));
        } else {
            DynamicRaidTypeManager.RaidSpawnEntry entry = def.spawnEntries.get(0);
            entry.minCount = minSpawn;
            entry.maxCount = maxSpawn;
        }

        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated first entry count for " + def.id + " => " + minSpawn + "-" + maxSpawn + " (deprecated: use setentry)"), true);
        return 1;
    }

    /**
     * The value is not checked against the suggested list. runRaidFlow skips native raids for a
     * blank value or "none" in any letter case.
     */
    private static int setRaidTypeMinecoloniesType(CommandSourceStack source, String id, String mcRaidType) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }

        def.minecoloniesRaidType = mcRaidType;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated minecolonies raid type for " + def.id + " => " + mcRaidType), true);
        return 1;
    }

    /**
     * The executing player anchors the raid. If the source has no player, as with a console, a
     * random player in the source's level is used. The flow runs with manual=true, and the number
     * of spawned entities becomes the command result.
     */
    private static int forceRaid(CommandSourceStack source, String preferredTypeId, int forcedCount, Integer forcedColonyId) {
        ServerLevel level = source.m_81372_();
        RandomSource random = level.m_213780_();
        ServerPlayer anchor = source.m_230896_();
        if (anchor == null) {
            anchor = getRandomPlayer(level, random);
        }
        if (anchor == null) {
            source.m_81352_(Component.m_237113_("No online player found to anchor the raid."));
            return 0;
        }

        // A null colony id becomes -1, which runRaidFlow reads as "the colony around the anchor".
        RaidExecutionResult result = runRaidFlow(level, anchor, random, preferredTypeId, forcedCount, forcedColonyId == null ? -1 : forcedColonyId, true);
        if (!result.success) {
            source.m_81352_(Component.m_237113_(result.message));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message), true);
        // Timing is reset only after a success, so a failed forced raid leaves the schedulers as
        // they were.
        resetRaidTimingAfterForcedRaid();
        return result.spawned;
    }

    /**
     * Resolves a target and raid type, then spawns. It finds the town hall position and raid
     * level, either from forcedColonyId or from the colony around the anchor. It then takes the
     * preferred type or picks an eligible one, finds a raid centre, may start a native raid,
     * spawns the plan and starts the bar. Finally it announces the raid and sets the cooldown. Any
     * failure before spawning returns fail with a message and leaves the cooldown unchanged.
     */
    private static RaidExecutionResult runRaidFlow(ServerLevel level,
                                                   ServerPlayer anchor,
                                                   RandomSource random,
                                                   String preferredTypeId,
                                                   int forcedCount,
                                                   int forcedColonyId,
                                                   boolean manual) {
        // Makes sure raid types are loaded before any getById or pick below reads them.
        DynamicRaidTypeManager.ensureLoaded();

        BlockPos townHallPos;
        int colonyRaidLevel;

        // Colony ids from the commands are at least 1, so a positive value means an explicit
        // target. The anchor's position is then not used to pick the colony.
        if (forcedColonyId > 0) {
            townHallPos = MinecoloniesIntegration.findColonyCenterById(level, forcedColonyId);
            if (townHallPos == null) {
                return RaidExecutionResult.fail("Could not resolve MineColonies colony by id: " + forcedColonyId);
            }
            colonyRaidLevel = MinecoloniesIntegration.getColonyRaidLevelById(level, forcedColonyId);
        } else {
            // Without an explicit colony, the anchor must stand inside the closest colony. If no
            // centre is found, the anchor's own position serves as the town hall.
            if (!MinecoloniesIntegration.isPlayerInsideClosestColony(level, anchor.m_20183_())) {
                return RaidExecutionResult.fail("Player is not inside a MineColonies colony area.");
            }
            townHallPos = MinecoloniesIntegration.findClosestColonyCenter(level, anchor.m_20183_());
            if (townHallPos == null) {
                townHallPos = anchor.m_20183_();
            }
            colonyRaidLevel = MinecoloniesIntegration.getColonyRaidLevel(level, anchor.m_20183_());
        }

        // A negative level means the integration could not read it. This also covers a forced
        // colony whose centre was found but whose level lookup failed.
        if (colonyRaidLevel < 0) {
            return RaidExecutionResult.fail("Could not read MineColonies colony raid level.");
        }

        DynamicRaidTypeManager.RaidTypeDefinition selected;
        // A named type must exist, meet the raid level and pass isEligible. Callers in this class
        // pass a type id only with manual=true, so the time-of-day check below does not apply to
        // them.
        if (preferredTypeId != null && !preferredTypeId.isBlank()) {
            selected = DynamicRaidTypeManager.getById(preferredTypeId);
            if (selected == null) {
                return RaidExecutionResult.fail("Raid type not found: " + preferredTypeId);
            }
            if (colonyRaidLevel < selected.minColonyRaidLevel) {
                return RaidExecutionResult.fail("Raid type requires colony raid level " + selected.minColonyRaidLevel + ", current=" + colonyRaidLevel);
            }
            if (!DynamicRaidTypeManager.isEligible(selected)) {
                return RaidExecutionResult.fail("Raid type has no valid spawn entries: " + preferredTypeId);
            }
            long timeOfDay = level.m_46468_() % 24000L;
            if (!manual && !DynamicRaidTypeManager.isAllowedAtWorldTime(selected, timeOfDay)) {
                return RaidExecutionResult.fail("Raid type " + preferredTypeId + " cannot spawn at current world time (" + timeOfDay + " ticks).");
            }
        } else {
            // Without a named type, one is picked at random from those eligible for this raid
            // level and time of day.
            long timeOfDay = level.m_46468_() % 24000L;
            selected = DynamicRaidTypeManager.pickRandomEligible(random, colonyRaidLevel, timeOfDay);
            if (selected == null) {
                return RaidExecutionResult.fail("No eligible raid type for colony raid level " + colonyRaidLevel + ". Use /customraids raidtype list.");
            }
        }

        // A point outside the colony is tried first. The fallback is a random point within the
        // search radius of the town hall, which may lie inside the colony.
        BlockPos raidCenter = findRaidSpawnOutsideColony(level, townHallPos, random);
        if (raidCenter == null) {
            raidCenter = findRaidLocationNearPosition(level, townHallPos, random);
        }
        if (raidCenter == null) {
            return RaidExecutionResult.fail("Could not resolve raid center.");
        }

        // A forced count also sizes the native raid. Callers in this class force a count only with
        // manual=true, and a native raid never runs then, so nativeCount is null whenever it is
        // used.
        Integer nativeCount = forcedCount > 0 ? forcedCount : null;
        boolean nativeRaid = false;
        // Native MineColonies raids run only for scheduled raids whose type names a MineColonies
        // raid other than blank or "none".
        if (!manual
                && selected.minecoloniesRaidType != null
                && !selected.minecoloniesRaidType.isBlank()
                && !"none".equalsIgnoreCase(selected.minecoloniesRaidType)) {
            nativeRaid = MinecoloniesIntegration.triggerNativeRaid(
                    level,
                    townHallPos,
                    raidCenter,
                    selected.minecoloniesRaidType,
                    nativeCount
            );
        }

        // A forced count gets a plan fitted to that total, and otherwise the manager rolls a plan
        // from the type's entries.
        List<DynamicRaidTypeManager.SpawnInstruction> spawnPlan;
        if (forcedCount > 0) {
            spawnPlan = DynamicRaidTypeManager.resolveForcedSpawnPlan(selected, forcedCount);
        } else {
            spawnPlan = DynamicRaidTypeManager.resolveSpawnPlan(selected, random, false);
        }

        String raidName = selected.displayName != null && !selected.displayName.isBlank() ? selected.displayName : selected.id;

        int spawned = 0;
        List<UUID> allSpawnedUuids = new ArrayList<>();
        List<DynamicRaidTypeManager.SpawnInstruction> executedPlan = new ArrayList<>();

        // Each instruction spawns its count. Only entities that spawned at least once enter
        // executedPlan, with the real number. For example, with a plan of 4 zombies and 2
        // skeletons where one zombie fails, executedPlan holds 3 and 2, and spawned is 5.
        for (DynamicRaidTypeManager.SpawnInstruction instruction : spawnPlan) {
            SpawnResult spawnResult = spawnEntities(level, raidCenter, random, instruction.entityId(), instruction.count());
            if (spawnResult.spawned > 0) {
                executedPlan.add(new DynamicRaidTypeManager.SpawnInstruction(instruction.entityId(), spawnResult.spawned));
                spawned += spawnResult.spawned;
                allSpawnedUuids.addAll(spawnResult.spawnedEntityUuids);
            }
        }

        // If nothing spawned, no bar is started and the cooldown is not set. A native raid already
        // triggered above is not undone.
        if (spawned <= 0) {
            return RaidExecutionResult.fail("Could not spawn any entities for raid type " + selected.id);
        }

        String locationLabel = computeRaidLocationLabel(townHallPos, raidCenter);
        startCustomRaidBar(level, raidCenter, townHallPos, spawned, allSpawnedUuids, raidName, selected.id, colonyRaidLevel, executedPlan, locationLabel);

        // A missing or blank chat message on the type falls back to the same default that
        // addRaidType stores.
        String chatTemplate = selected.chatMessage != null && !selected.chatMessage.isBlank()
                ? selected.chatMessage
                : "A {raid} has begun near your colony!";
        String chatMessage = DynamicRaidTypeManager.formatRaidMessage(
                selected,
                chatTemplate,
                raidName,
                locationLabel,
                colonyRaidLevel,
                spawned,
                executedPlan
        );

        // The start message goes to every player in the raid's level. Victory and defeat messages
        // reach only players within the visibility radius.
        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_(chatMessage));
        }

        // The same text is logged and returned, and forceRaid shows it as command feedback.
        String message = "Custom raid type=" + selected.id
                + " name=\"" + raidName + "\""
                + " composition=" + DynamicRaidTypeManager.formatEntityPlaceholder(selected, spawned, executedPlan)
                + " targetColony=" + (forcedColonyId > 0 ? forcedColonyId : "nearest")
                + " colonyLevel=" + colonyRaidLevel
                + " spawned=" + spawned
                + " center=" + raidCenter.m_123341_() + "," + raidCenter.m_123342_() + "," + raidCenter.m_123343_()
                + " nativeRaid=" + nativeRaid
                + (manual ? " (manual)" : "");
        LOGGER.info(message);

        // Set on every success, manual ones included. forceRaid clears it again right after.
        int cooldownSeconds = CustomRaidConfig.RAID_COOLDOWN_SECONDS.get();
        nextRaidAllowedGameTime = level.m_46467_() + (cooldownSeconds * 20L);
        return RaidExecutionResult.ok(spawned, message);
    }

    /**
     * Tries count single spawns and skips failures. The returned count and uuid list hold only
     * entities that were added.
     */
    private static SpawnResult spawnEntities(ServerLevel level,
                                             BlockPos raidCenter,
                                             RandomSource random,
                                             String entityId,
                                             int count) {
        int spawned = 0;
        List<UUID> uuids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            UUID spawnedUuid = spawnSingleEntity(level, raidCenter, random, entityId);
            if (spawnedUuid != null) {
                spawned++;
                uuids.add(spawnedUuid);
            }
        }
        return new SpawnResult(spawned, uuids);
    }

    /**
     * Resolves the id to an entity type, offsets the position randomly around the centre and drops
     * it down to a surface. It then creates the entity, prepares it if it is a Mob and adds it to
     * the level. Any failure, including a thrown exception, is logged and returns null, so one bad
     * entry does not stop the rest of the plan.
     */
    private static UUID spawnSingleEntity(ServerLevel level, BlockPos center, RandomSource random, String entityId) {
        try {
            ResourceLocation entityLocation = ResourceLocation.m_135820_(entityId);
            // A null from parsing the id is treated as an invalid id and logged.
            if (entityLocation == null) {
                LOGGER.warn("Invalid entity location: {}", entityId);
                return null;
            }

            EntityType<?> entityType = BuiltInRegistries.f_256780_.m_7745_(entityLocation);
            if (entityType == null) {
                LOGGER.warn("Entity type not found: {}", entityId);
                return null;
            }

            // (r - 0.5) * radius falls in (-radius/2, radius/2). With radius 16 and r = 0.9 it
            // gives 6.4, truncated to 6. Truncation sends everything between -1 and 1 to 0, so the
            // centre column comes up about twice as often.
            double offsetRadius = CustomRaidConfig.RAID_SPAWN_OFFSET_RADIUS_BLOCKS.get();
            double offsetX = (random.m_188500_() - 0.5) * offsetRadius;
            double offsetZ = (random.m_188500_() - 0.5) * offsetRadius;

            // Starts 20 blocks above the offset centre and steps with m_7495_ while above the
            // level's lower limit and the state at the next step fails m_280296_. One m_7494_ step
            // follows the loop.
            BlockPos spawnPos = center.m_7918_((int) offsetX, 20, (int) offsetZ);
            while (spawnPos.m_123342_() > level.m_141937_()
                    && !level.m_8055_(spawnPos.m_7495_()).m_280296_()) {
                spawnPos = spawnPos.m_7495_();
            }
            spawnPos = spawnPos.m_7494_();

            Entity entity = entityType.m_20615_(level);
            if (entity == null) {
                return null;
            }

            // The +0.5 on x and z puts the entity in the middle of the block column.
            entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

            // Only Mob instances are prepared with spawn type SPAWNER, get m_21530_ and the
            // configured difficulty multiplier. Other entity types are added unchanged.
            if (entity instanceof Mob mob) {
                mob.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.SPAWNER, null, null);
                mob.m_21530_();
                EntityIntegration.applyDifficultyMultiplier(mob, CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.get());
            }

            level.m_7967_(entity);
            LOGGER.info("Spawned {} at {}", entityId, spawnPos);
            // The uuid is what the bar tracks. The raid later finds its raiders only by looking
            // these ids up.
            return entity.m_20148_();
        } catch (Exception ex) {
            LOGGER.error("Error spawning entity {}", entityId, ex);
            return null;
        }
    }

    /**
     * Snapshots everything a bar needs later and registers the bar. initialCount is at least 1, so
     * the progress division never divides by zero. The location label is computed again if blank,
     * and the visibility radius is estimated from the colony's extent. The bar is shown to nearby
     * players at once, before the next tick.
     */
    private static void startCustomRaidBar(ServerLevel level,
                                           BlockPos center,
                                           BlockPos townHallPos,
                                           int initialCount,
                                           List<UUID> spawnedEntityUuids,
                                           String raidName,
                                           String raidTypeId,
                                           int colonyRaidLevel,
                                           List<DynamicRaidTypeManager.SpawnInstruction> executedPlan,
                                           String locationLabel) {
        ActiveCustomRaidBar active = new ActiveCustomRaidBar();
        active.id = nextCustomRaidBarId++;
        active.level = level;
        active.center = center.m_7949_();
        active.targetPos = townHallPos.m_7949_();
        active.initialCount = Math.max(1, initialCount);
        active.colonyRaidLevel = colonyRaidLevel;
        // The plan is copied into the bar's own list, and a null plan becomes an empty list.
        active.executedPlan = executedPlan == null ? List.of() : new ArrayList<>(executedPlan);
        active.startGameTime = level.m_46467_();
        active.entityUuids.addAll(spawnedEntityUuids);
        active.raidName = (raidName == null || raidName.isBlank()) ? "Raid" : raidName;
        active.raidTypeId = raidTypeId;
        active.raidLocationLabel = (locationLabel == null || locationLabel.isBlank())
                ? computeRaidLocationLabel(townHallPos, center)
                : locationLabel;
        // The squared radius is compared with squared block distances. For example, a radius of
        // 112 gives 12,544.
        active.visibilityRadiusBlocks = Math.max(1, estimateRaidVisibilityRadius(level, townHallPos));
        active.visibilityRadiusSq = (double) active.visibilityRadiusBlocks * active.visibilityRadiusBlocks;

        active.bossBar = new ServerBossEvent(
                Component.m_237113_(DynamicRaidTypeManager.formatRaidTitle(active.raidName, active.raidLocationLabel)),
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.NOTCHED_10
        );
        active.bossBar.m_8321_(true);
        // The bar starts full and shrinks as the share of raiders still alive falls.
        active.bossBar.m_142711_(1.0f);

        // Added before syncing so the bar is tracked even if syncing throws. The sync shows it to
        // nearby players immediately.
        ACTIVE_CUSTOM_RAID_BARS.put(active.id, active);
        syncBossBarPlayers(active);
    }

    /**
     * For each bar of this level, in order: check the timeout, count and prune living raiders,
     * guide them when the interval has passed, and sync viewers. It then ends in victory when none
     * are left, or in defeat when no colony target remains and a raider is near the town hall.
     * Otherwise it updates the progress. Every ended bar is closed and removed through the
     * iterator, so removal inside the loop is allowed.
     */
    private static void tickActiveCustomRaidBars(ServerLevel world) {
        if (ACTIVE_CUSTOM_RAID_BARS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<Integer, ActiveCustomRaidBar>> iterator = ACTIVE_CUSTOM_RAID_BARS.entrySet().iterator();
        while (iterator.hasNext()) {
            ActiveCustomRaidBar active = iterator.next().getValue();
            // The map holds bars for every level. Each call only advances the bars that belong to
            // the level passed in. A bar left by a server that has stopped is never ticked again,
            // so it is closed and dropped.
            if (active.level != world) {
                if (active.level.m_7654_() != world.m_7654_()) {
                    closeBossBar(active);
                    iterator.remove();
                }
                continue;
            }

            // Seconds become ticks: 600 s gives 12,000 ticks. A timeout removes the remaining
            // raiders and closes the bar without any announcement.
            long maxDurationTicks = CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.get() * 20L;
            if (world.m_46467_() - active.startGameTime > maxDurationTicks) {
                cleanupRaidEntities(active);
                closeBossBar(active);
                iterator.remove();
                continue;
            }

            // Counting also drops uuids that no longer resolve to a living Mob. Raiders that die
            // or are no longer found stop counting, and the steps below see only those still
            // alive.
            int alive = countAliveRaidEntities(world, active);

            // lastGuidanceTick starts at 0, so the first tick after a raid starts usually guides
            // at once, and later guidance follows the configured interval.
            if (world.m_46467_() - active.lastGuidanceTick >= CustomRaidConfig.RAID_GUIDANCE_INTERVAL_TICKS.get()) {
                guideRaidMobsTowardTownHall(active);
                active.lastGuidanceTick = world.m_46467_();
            }

            syncBossBarPlayers(active);

            // Victory when no tracked raider is left. A raider that lookup can no longer find
            // counts as gone here too.
            if (alive <= 0) {
                announceCustomRaidVictory(active);
                cleanupRaidEntities(active);
                closeBossBar(active);
                iterator.remove();
                continue;
            }

            // Defeat is considered only when no guard or citizen stands in the search box around
            // the town hall.
            LivingEntity anyTarget = findPreferredColonyTarget(active);
            if (anyTarget == null && alive > 0) {
                boolean raidFailed = false;
                for (UUID uuid : active.entityUuids) {
                    Entity entity = active.level.m_8791_(uuid);
                    if (entity instanceof Mob mob && mob.m_6084_()) {
                        double distToTownHall = mob.m_20275_(
                                active.targetPos.m_123341_() + 0.5,
                                active.targetPos.m_123342_(),
                                active.targetPos.m_123343_() + 0.5
                        );
                        // 256 is a squared distance, so a raider within 16 blocks of the town hall
                        // point causes defeat.
                        if (distToTownHall < 256) {
                            announceCustomRaidDefeat(active);
                            cleanupRaidEntities(active);
                            closeBossBar(active);
                            iterator.remove();
                            raidFailed = true;
                            break;
                        }
                    }
                }
                if (raidFailed) {
                    continue;
                }
            }

            // For example, 3 alive of 8 gives 0.375. The clamp keeps the value inside the bar's
            // 0..1 range.
            float progress = Mth.m_14036_((float) alive / active.initialCount, 0.0f, 1.0f);
            active.bossBar.m_142711_(progress);
        }
    }

    /**
     * Counts tracked raiders that resolve to a living Mob and removes every other uuid from both
     * the tracked set and the behaviour cycle map, so the cycle map does not grow with dead
     * raiders.
     */
    private static int countAliveRaidEntities(ServerLevel level, ActiveCustomRaidBar active) {
        int alive = 0;
        Iterator<UUID> iterator = active.entityUuids.iterator();
        while (iterator.hasNext()) {
            UUID uuid = iterator.next();
            Entity entity = level.m_8791_(uuid);
            if (!(entity instanceof Mob mob) || !mob.m_6084_()) {
                iterator.remove();
                active.behaviorCycleStartTime.remove(uuid);
                continue;
            }
            alive++;
        }
        return alive;
    }

    /**
     * Sends each living raider toward the preferred colony target, or toward the town hall when
     * there is none. A raider is touched only during the inject half of its own cycle, so it acts
     * freely for the other half. A target makes the raider move at speed 1.25, and the town hall
     * at 1.15.
     */
    private static void guideRaidMobsTowardTownHall(ActiveCustomRaidBar active) {
        if (active.targetPos == null) {
            return;
        }

        LivingEntity preferredTarget = findPreferredColonyTarget(active);

        double targetX = preferredTarget != null ? preferredTarget.m_20185_() : active.targetPos.m_123341_() + 0.5;
        double targetY = preferredTarget != null ? preferredTarget.m_20186_() : active.targetPos.m_123342_();
        double targetZ = preferredTarget != null ? preferredTarget.m_20189_() : active.targetPos.m_123343_() + 0.5;

        long currentTick = active.level.m_46467_();

        for (UUID uuid : active.entityUuids) {
            Entity entity = active.level.m_8791_(uuid);
            if (!(entity instanceof Mob mob) || !mob.m_6084_()) {
                continue;
            }

            if (active.shouldInjectBehavior(uuid, currentTick)) {
                if (preferredTarget != null) {
                    mob.m_6710_(preferredTarget);
                    mob.m_21573_().m_26519_(targetX, targetY, targetZ, 1.25);
                    mob.m_21563_().m_24960_(preferredTarget, 30.0F, 30.0F);
                } else {
                    // The target is cleared so the mob follows the path to the town hall instead
                    // of whatever it targeted before.
                    mob.m_6710_(null);
                    mob.m_21573_().m_26519_(targetX, targetY, targetZ, 1.15);
                    mob.m_21563_().m_24950_(targetX, targetY, targetZ, 30.0F, 30.0F);
                }
            }
        }
    }

    /**
     * Looks in a box reaching 160 blocks out on x and z and 80 on y around the town hall and skips
     * the raid's own mobs. Any guard wins over every citizen whatever the distances. The nearest
     * is judged by distance to the town hall, not to the raiders. Returns null when neither is
     * found.
     */
    private static LivingEntity findPreferredColonyTarget(ActiveCustomRaidBar active) {
        AABB searchArea = new AABB(active.targetPos).m_82377_(160, 80, 160);

        LivingEntity nearestGuard = null;
        double nearestGuardDistance = Double.MAX_VALUE;

        LivingEntity nearestCitizen = null;
        double nearestCitizenDistance = Double.MAX_VALUE;

        for (LivingEntity entity : active.level.m_6443_(LivingEntity.class, searchArea, entity -> entity.m_6084_())) {
            if (active.entityUuids.contains(entity.m_20148_())) {
                continue;
            }

            double distance = entity.m_20275_(
                    active.targetPos.m_123341_() + 0.5,
                    active.targetPos.m_123342_(),
                    active.targetPos.m_123343_() + 0.5
            );

            if (MinecoloniesIntegration.isMineColoniesGuard(entity)) {
                if (distance < nearestGuardDistance) {
                    nearestGuardDistance = distance;
                    nearestGuard = entity;
                }
            } else if (MinecoloniesIntegration.isMineColoniesCitizen(entity)) {
                if (distance < nearestCitizenDistance) {
                    nearestCitizenDistance = distance;
                    nearestCitizen = entity;
                }
            }
        }

        if (nearestGuard != null) {
            return nearestGuard;
        }
        return nearestCitizen;
    }

    /**
     * Adds players within the visibility radius who are not yet tracked. Removes players who were
     * tracked but have moved out of the radius or are no longer in this level. playerUuids holds
     * the players who were shown the bar, so a player who comes near later is still added.
     */
    private static void syncBossBarPlayers(ActiveCustomRaidBar active) {
        // Collects everyone currently in the level, so tracked players missing from it can be
        // removed afterwards.
        Set<UUID> playersInDimension = new HashSet<>();
        for (ServerPlayer player : active.level.m_6907_()) {
            playersInDimension.add(player.m_20148_());

            // Distance is measured from the player's block to the town hall, not to the raid
            // centre.
            if (player.m_20183_().m_123331_(active.targetPos) <= active.visibilityRadiusSq) {
                if (!active.playerUuids.contains(player.m_20148_())) {
                    active.bossBar.m_6543_(player);
                    active.playerUuids.add(player.m_20148_());
                }
            } else if (active.playerUuids.remove(player.m_20148_())) {
                active.bossBar.m_6539_(player);
            }
        }

        // Iterates a copy because the set is changed below. A tracked player who is now in another
        // level but still online is removed from the bar. An offline one cannot be looked up and
        // is only dropped from the set.
        for (UUID old : new HashSet<>(active.playerUuids)) {
            if (!playersInDimension.contains(old)) {
                ServerPlayer leaving = active.level.m_7654_().m_6846_().m_11259_(old);
                if (leaving != null) {
                    active.bossBar.m_6539_(leaving);
                }
            }
        }

        // Leaves only players who are in this level and, by the loop above, within the radius.
        active.playerUuids.retainAll(playersInDimension);
    }

    /**
     * Hides the bar and detaches every player, so nobody keeps a stale bar after the raid ends.
     */
    private static void closeBossBar(ActiveCustomRaidBar active) {
        active.bossBar.m_8321_(false);
        active.bossBar.m_7706_();
    }

    /**
     * Iterates a copy of the uuids and discards each raider that still resolves and is alive. It
     * then empties both tracking structures.
     */
    private static void cleanupRaidEntities(ActiveCustomRaidBar active) {
        for (UUID uuid : new HashSet<>(active.entityUuids)) {
            Entity entity = active.level.m_8791_(uuid);
            if (entity != null && entity.m_6084_()) {
                entity.m_146870_();
            }
        }
        active.entityUuids.clear();
        active.behaviorCycleStartTime.clear();
    }

    /**
     * Uses the type's victory template, or a default when the type id is gone, as after it was
     * removed mid-raid. The message goes to players within the visibility radius of the town hall,
     * and a sound plays at the raid centre.
     */
    private static void announceCustomRaidVictory(ActiveCustomRaidBar active) {
        DynamicRaidTypeManager.RaidTypeDefinition def =
                active.raidTypeId != null ? DynamicRaidTypeManager.getById(active.raidTypeId) : null;
        String template = def != null ? def.victoryMessage : "{title} has been defeated!";
        String message = DynamicRaidTypeManager.formatRaidMessage(
                def,
                template,
                active.raidName,
                active.raidLocationLabel,
                active.colonyRaidLevel,
                active.initialCount,
                active.executedPlan
        );

        Component victoryMessage = Component.m_237113_(message);

        for (ServerPlayer player : active.level.m_6907_()) {
            if (player.m_20183_().m_123331_(active.targetPos) <= active.visibilityRadiusSq) {
                player.m_213846_(victoryMessage);
            }
        }

        active.level.m_5594_(null,
                active.center,
                SoundEvents.f_12496_,
                SoundSource.MASTER,
                1.0f,
                1.0f
        );
    }

    /**
     * Mirrors the victory announcement with the defeat template and default. Its sound plays at
     * the town hall with pitch 0.5 instead of at the raid centre.
     */
    private static void announceCustomRaidDefeat(ActiveCustomRaidBar active) {
        DynamicRaidTypeManager.RaidTypeDefinition def =
                active.raidTypeId != null ? DynamicRaidTypeManager.getById(active.raidTypeId) : null;
        String template = def != null ? def.defeatMessage : "{title} has breached your colony!";
        String message = DynamicRaidTypeManager.formatRaidMessage(
                def,
                template,
                active.raidName,
                active.raidLocationLabel,
                active.colonyRaidLevel,
                active.initialCount,
                active.executedPlan
        );

        Component defeatMessage = Component.m_237113_(message);

        for (ServerPlayer player : active.level.m_6907_()) {
            if (player.m_20183_().m_123331_(active.targetPos) <= active.visibilityRadiusSq) {
                player.m_213846_(defeatMessage);
            }
        }

        active.level.m_5594_(null,
                active.targetPos,
                SoundEvents.f_12556_,
                SoundSource.MASTER,
                1.0f,
                0.5f
        );
    }

    /**
     * Picks a player uniformly from the level's list, or returns null when it is empty.
     */
    private static ServerPlayer getRandomPlayer(ServerLevel world, RandomSource random) {
        List<ServerPlayer> players = world.m_6907_();
        if (players.isEmpty()) {
            return null;
        }
        return players.get(random.m_188503_(players.size()));
    }

    /**
     * Picks x and z uniformly within the search radius of the anchor. Radius 32 gives nextInt(65),
     * 0..64, minus 32, so an offset of -32..32. y is one above the heightmap top at that column.
     */
    private static BlockPos findRaidLocationNearPlayer(ServerLevel world, ServerPlayer anchor, RandomSource random) {
        if (anchor == null) {
            return null;
        }

        int radius = CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.get();
        int x = anchor.m_20183_().m_123341_() + random.m_188503_(radius * 2 + 1) - radius;
        int z = anchor.m_20183_().m_123343_() + random.m_188503_(radius * 2 + 1) - radius;

        int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
        return new BlockPos(x, y, z);
    }

    /**
     * The same square-and-heightmap placement as findRaidLocationNearPlayer, centred on a block
     * position instead of a player.
     */
    private static BlockPos findRaidLocationNearPosition(ServerLevel world, BlockPos center, RandomSource random) {
        if (center == null) {
            return null;
        }

        int radius = CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.get();
        int x = center.m_123341_() + random.m_188503_(radius * 2 + 1) - radius;
        int z = center.m_123343_() + random.m_188503_(radius * 2 + 1) - radius;

        int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
        return new BlockPos(x, y, z);
    }

    /**
     * Tries 8 directions from a random starting one, so each direction is equally likely to be
     * tried first. Each direction steps from 6 to 14 chunks out, 96 to 224 blocks along each axis
     * it moves on, so diagonals lie farther away. It returns the first candidate outside the
     * closest colony at heightmap height, or null after all 72 candidates fall inside.
     */
    private static BlockPos findRaidSpawnOutsideColony(ServerLevel world, BlockPos townHallPos, RandomSource random) {
        if (townHallPos == null) {
            return null;
        }

        int[][] directions = new int[][] {
                {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
        };

        int start = random.m_188503_(directions.length);
        for (int i = 0; i < directions.length; i++) {
            int[] direction = directions[(start + i) % directions.length];
            for (int chunkDistance = 6; chunkDistance <= 14; chunkDistance++) {
                int x = townHallPos.m_123341_() + direction[0] * chunkDistance * 16;
                int z = townHallPos.m_123343_() + direction[1] * chunkDistance * 16;
                BlockPos candidate = new BlockPos(x, townHallPos.m_123342_(), z);
                if (!MinecoloniesIntegration.isPlayerInsideClosestColony(world, candidate)) {
                    int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
                    return new BlockPos(x, y, z);
                }
            }
        }
        return null;
    }

    /**
     * Joins name and label with " - ", as in "Ghouls - North East". A blank label leaves the name
     * alone.
     */
    private static String formatRaidBarTitle(String raidName, String locationLabel) {
        if (locationLabel == null || locationLabel.isBlank()) {
            return raidName;
        }
        return raidName + " - " + locationLabel;
    }

    /**
     * Each axis counts only when the raid is 8 or more blocks from the town hall on it. Negative z
     * is named North and negative x West. For example, dx=100 and dz=-5 gives "East", and dx=-96
     * and dz=-96 gives "North West".
     */
    private static String computeRaidLocationLabel(BlockPos townHallPos, BlockPos raidPos) {
        int dx = raidPos.m_123341_() - townHallPos.m_123341_();
        int dz = raidPos.m_123343_() - townHallPos.m_123343_();

        String northSouth;
        if (Math.abs(dz) < 8) {
            northSouth = "";
        } else {
            northSouth = dz < 0 ? "North" : "South";
        }

        String eastWest;
        if (Math.abs(dx) < 8) {
            eastWest = "";
        } else {
            eastWest = dx < 0 ? "West" : "East";
        }

        if (northSouth.isEmpty() && eastWest.isEmpty()) {
            return "Center";
        }
        if (northSouth.isEmpty()) {
            return eastWest;
        }
        if (eastWest.isEmpty()) {
            return northSouth;
        }
        return northSouth + " " + eastWest;
    }

    /**
     * Probes the four axis directions in 16-block steps up to 24 chunks (384 blocks). The first
     * probe outside the closest colony gives that direction's extent, and the largest extent is
     * kept. If every probe in all four directions is inside, the fallback radius is used. The
     * margin is added either way: exits at 80 east and 64 elsewhere give 80 plus the margin.
     */
    private static int estimateRaidVisibilityRadius(ServerLevel level, BlockPos townHallPos) {
        int estimatedColonyRadius = 0;
        int step = 16;
        int maxProbeChunks = 24;
        int[][] directions = new int[][] {
                {1, 0}, {-1, 0}, {0, 1}, {0, -1}
        };

        for (int[] direction : directions) {
            for (int chunks = 1; chunks <= maxProbeChunks; chunks++) {
                int x = townHallPos.m_123341_() + direction[0] * chunks * step;
                int z = townHallPos.m_123343_() + direction[1] * chunks * step;
                BlockPos probe = new BlockPos(x, townHallPos.m_123342_(), z);
                if (!MinecoloniesIntegration.isPlayerInsideClosestColony(level, probe)) {
                    estimatedColonyRadius = Math.max(estimatedColonyRadius, chunks * step);
                    break;
                }
            }
        }

        if (estimatedColonyRadius <= 0) {
            estimatedColonyRadius = CustomRaidConfig.RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS.get();
        }

        return estimatedColonyRadius + CustomRaidConfig.RAID_VISIBILITY_MARGIN_BLOCKS.get();
    }

    /**
     * Outcome of runRaidFlow. A failure always carries 0 spawned, and the message serves as
     * command feedback or as a debug log entry.
     */
    private static final class RaidExecutionResult {
        final boolean success;
        final int spawned;
        final String message;

        private RaidExecutionResult(boolean success, int spawned, String message) {
            this.success = success;
            this.spawned = spawned;
            this.message = message;
        }

        static RaidExecutionResult ok(int spawned, String message) {
            return new RaidExecutionResult(true, spawned, message);
        }

        static RaidExecutionResult fail(String message) {
            return new RaidExecutionResult(false, 0, message);
        }
    }

    /**
     * Actual spawn count and the uuids of the entities added, which the bar later tracks.
     */
    private static final class SpawnResult {
        final int spawned;
        final List<UUID> spawnedEntityUuids;

        private SpawnResult(int spawned, List<UUID> spawnedEntityUuids) {
            this.spawned = spawned;
            this.spawnedEntityUuids = spawnedEntityUuids;
        }
    }

    /**
     * State of one running raid, kept in ACTIVE_CUSTOM_RAID_BARS from startCustomRaidBar until it
     * times out, is won or lost, or its server changes.
     */
    private static final class ActiveCustomRaidBar {
        int id;
        ServerLevel level;
        BlockPos center;
        /**
         * The town hall position. Guidance, target search, defeat distance and viewer range are
         * all measured from it.
         */
        BlockPos targetPos;
        String raidName;
        String raidTypeId;
        String raidLocationLabel;
        int initialCount;
        int colonyRaidLevel;
        List<DynamicRaidTypeManager.SpawnInstruction> executedPlan = new ArrayList<>();
        long startGameTime;
        /**
         * Starts at 0 and is set to the game time of each guidance pass.
         */
        long lastGuidanceTick;
        int visibilityRadiusBlocks;
        /**
         * Square of visibilityRadiusBlocks, compared with squared distances from players to
         * targetPos.
         */
        double visibilityRadiusSq;
        ServerBossEvent bossBar;
        /**
         * Living raiders. The set shrinks as they die, and findPreferredColonyTarget uses it to
         * skip the raid's own mobs.
         */
        final Set<UUID> entityUuids = new HashSet<>();
        /**
         * Players currently shown the bar, kept by syncBossBarPlayers.
         */
        final Set<UUID> playerUuids = new HashSet<>();
        /**
         * Game time at which each raider's inject/free cycle began, recorded the first time it is
         * guided.
         */
        final Map<UUID, Long> behaviorCycleStartTime = new HashMap<>();

        private static final int BEHAVIOR_INJECT_TICKS = 100;
        private static final int BEHAVIOR_FREE_TICKS = 100;
        /**
         * One cycle is 200 ticks: 100 ticks of steering followed by 100 ticks free.
         */
        private static final int BEHAVIOR_CYCLE_LENGTH = BEHAVIOR_INJECT_TICKS + BEHAVIOR_FREE_TICKS;

        /**
         * The first call for a raider records the current tick as its start, so it is steered
         * right away. For example, with a start of 1,000: tick 1,050 is position 50 and steers,
         * 1,150 is 150 and stays free, and 1,210 is 10 and steers. Calls happen only on guidance
         * passes, so the guidance interval decides which cycle positions are seen.
         */
        boolean shouldInjectBehavior(UUID entityUuid, long currentTick) {
            long startTime = behaviorCycleStartTime.getOrDefault(entityUuid, currentTick);
            if (!behaviorCycleStartTime.containsKey(entityUuid)) {
                behaviorCycleStartTime.put(entityUuid, startTime);
            }

            long ticksSinceStart = currentTick - startTime;
            long cyclePosition = ticksSinceStart % BEHAVIOR_CYCLE_LENGTH;
            return cyclePosition < BEHAVIOR_INJECT_TICKS;
        }
    }
}
