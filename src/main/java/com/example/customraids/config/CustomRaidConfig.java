/*
 * Declares the mod's common Forge config in a static initializer, under one section, "Custom Raid
 * Settings". It covers a raid on/off switch, a choice between night-based and legacy timing with
 * the values for each, entity counts per raid, boss bar, guidance, spawn and visibility radii, and
 * a stat multiplier. Each public static handle is assigned once when the class initializes, and
 * COMMON_SPEC is built from the shared BUILDER only after every value is defined and the section
 * is popped; save writes through that spec.
 */
package com.example.customraids.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class CustomRaidConfig {
    /**
     * Shared by every definition below; each define must happen before build is called.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec COMMON_SPEC;
    
    /**
     * Picks which timing values apply: the two night counts when true, RAID_CHANCE and
     * RAID_COOLDOWN_SECONDS when false.
     */
    public static ForgeConfigSpec.BooleanValue USE_MINECOLONIES_RAID_TIMING;
    /** -1 = follow MineColonies server config. */
    public static ForgeConfigSpec.IntValue MINIMUM_NIGHTS_BETWEEN_RAIDS;
    /** -1 = follow MineColonies server config. */
    public static ForgeConfigSpec.IntValue AVERAGE_NIGHTS_BETWEEN_RAIDS;
    /** Legacy timing: chance per raid tick (1 out of X). */
    public static ForgeConfigSpec.IntValue RAID_CHANCE;
    /** Legacy timing: minimum cooldown in seconds between custom raids. */
    public static ForgeConfigSpec.IntValue RAID_COOLDOWN_SECONDS;
    /**
     * Each is bounded only by its own range of 1 to 10.
     */
    public static ForgeConfigSpec.IntValue MIN_ENTITIES_PER_RAID;
    public static ForgeConfigSpec.IntValue MAX_ENTITIES_PER_RAID;
    /**
     * The radius and interval values below are in blocks or ticks, as their names say, each
     * clamped to the range given in its definition.
     */
    public static ForgeConfigSpec.IntValue RAID_BOSS_BAR_RADIUS_BLOCKS;
    public static ForgeConfigSpec.IntValue RAID_BOSS_BAR_MAX_DURATION_SECONDS;
    public static ForgeConfigSpec.IntValue RAID_GUIDANCE_INTERVAL_TICKS;
    public static ForgeConfigSpec.IntValue RAID_SPAWN_SEARCH_RADIUS_BLOCKS;
    public static ForgeConfigSpec.IntValue RAID_SPAWN_OFFSET_RADIUS_BLOCKS;
    public static ForgeConfigSpec.IntValue RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS;
    public static ForgeConfigSpec.IntValue RAID_VISIBILITY_MARGIN_BLOCKS;
    
    public static ForgeConfigSpec.BooleanValue ENABLE_CUSTOM_RAIDS;
    public static ForgeConfigSpec.DoubleValue RAID_DIFFICULTY_MULTIPLIER;

    static {
        // Keys until the pop below are nested under this section name; the pop must come before
        // build.
        BUILDER.push("Custom Raid Settings");
        
        ENABLE_CUSTOM_RAIDS = BUILDER
                .comment("Enable custom raids on Minecolonies")
                .define("enableCustomRaids", true);
                
        USE_MINECOLONIES_RAID_TIMING = BUILDER
                .comment("Use MineColonies night-based raid timing (minimum/average nights). When false, uses legacy per-second chance and seconds cooldown.")
                .define("useMinecoloniesRaidTiming", true);

        // The range starts at -1, so the sentinel is allowed alongside 0 to 30.
        MINIMUM_NIGHTS_BETWEEN_RAIDS = BUILDER
                .comment("Minimum nights between custom raids. -1 reads from MineColonies server config (default 10).")
                .defineInRange("minimumNightsBetweenRaids", -1, -1, 30);

        // defineInRange bounds this only to -1..50; the greater-than-minimum relation is stated in
        // the comment text.
        AVERAGE_NIGHTS_BETWEEN_RAIDS = BUILDER
                .comment("Average nights between custom raids. -1 reads from MineColonies server config (default 14). Must be greater than minimum when overridden.")
                .defineInRange("averageNightsBetweenRaids", -1, -1, 50);

        // The default of 100 means 1 chance in 100 per tick; at 1, every tick qualifies.
        RAID_CHANCE = BUILDER
                .comment("Legacy timing only: chance per raid tick for a custom raid to occur (1 out of X)")
                .defineInRange("raidChance", 100, 1, 1000);
                
        // The default of 300 seconds is 5 minutes, and the top of the range, 36000, is 10 hours.
        RAID_COOLDOWN_SECONDS = BUILDER
                .comment("Legacy timing only: minimum cooldown in seconds between custom raids")
                .defineInRange("raidCooldownSeconds", 300, 0, 36000);
                
        MIN_ENTITIES_PER_RAID = BUILDER
                .comment("Minimum number of entities in a raid")
                .defineInRange("minEntitiesPerRaid", 1, 1, 10);
                
        MAX_ENTITIES_PER_RAID = BUILDER
                .comment("Maximum number of entities in a raid")
                .defineInRange("maxEntitiesPerRaid", 3, 1, 10);

        RAID_BOSS_BAR_RADIUS_BLOCKS = BUILDER
                .comment("Radius in blocks around the colony used for raid boss bar visibility")
                .defineInRange("raidBossBarRadiusBlocks", 128, 16, 1024);

        // The default of 1200 seconds is 20 minutes; the range runs from 1 minute to 2 hours.
        RAID_BOSS_BAR_MAX_DURATION_SECONDS = BUILDER
                .comment("Maximum raid boss bar lifetime in seconds")
                .defineInRange("raidBossBarMaxDurationSeconds", 1200, 60, 7200);

        // At 20 ticks per second, the default of 40 is 2 seconds, and the range is 0.25 to 10
        // seconds.
        RAID_GUIDANCE_INTERVAL_TICKS = BUILDER
                .comment("How often raid mobs are guided toward the colony, in ticks")
                .defineInRange("raidGuidanceIntervalTicks", 40, 5, 200);

        RAID_SPAWN_SEARCH_RADIUS_BLOCKS = BUILDER
                .comment("Radius in blocks used when searching for fallback raid spawn positions")
                .defineInRange("raidSpawnSearchRadiusBlocks", 64, 16, 512);

        RAID_SPAWN_OFFSET_RADIUS_BLOCKS = BUILDER
                .comment("Random offset radius in blocks around the selected raid center for spawning entities")
                .defineInRange("raidSpawnOffsetRadiusBlocks", 40, 4, 256);

        RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS = BUILDER
                .comment("Fallback colony radius in blocks when MineColonies radius cannot be resolved")
                .defineInRange("raidVisibilityFallbackRadiusBlocks", 128, 16, 1024);

        // Per its comment text, this is added to the colony radius estimate. With the fallback
        // default of 128, that gives 176 blocks.
        RAID_VISIBILITY_MARGIN_BLOCKS = BUILDER
                .comment("Extra visibility margin in blocks added to the estimated colony radius")
                .defineInRange("raidVisibilityMarginBlocks", 48, 0, 256);
        
        // A double from 0.5 to 5.0, with a default of 1.5.
        RAID_DIFFICULTY_MULTIPLIER = BUILDER
                .comment("Multiplier for raid entity stats (health, damage, etc)")
                .defineInRange("raidDifficultyMultiplier", 1.5D, 0.5D, 5.0D);

        BUILDER.pop();
        // COMMON_SPEC is final, so the spec is built exactly once, when the class initializes.
        COMMON_SPEC = BUILDER.build();
    }

    /**
     * Delegates to the built spec, so values changed through the handles above can be written out.
     */
    public static void save() {
        COMMON_SPEC.save();
    }
}
