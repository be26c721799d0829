/*
 * Keeps the configurable raid types in memory, keyed by normalized id in insertion order, and
 * backs them with a pretty-printed Gson JSON file in the Forge config directory. Public entry
 * points load lazily through ensureLoaded, and addOrReplace and remove write the whole set back to
 * disk after each change. Every definition passes through normalize on load and on insert, which
 * fills default messages, clamps numbers, moves single-entity legacy fields into spawn entries and
 * recomputes the legacy totals. Runtime callers filter by eligibility, world time and colony raid
 * level, make a weighted pick, resolve a spawn plan and fill message templates. Every public
 * member that reads or writes the static map is synchronized on the class, since they share that
 * map and the loaded flag.
 */
package com.example.customraids.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in the static
 * map and flag below.
 */
public final class DynamicRaidTypeManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class initialization; every load and save reads or writes this one path.
     */
    private static final Path RAID_FILE = FMLPaths.CONFIGDIR.get().resolve("mccustomraids-raids.json");
    /** Raid may start only at night (from {@link #NIGHT_START_TICK} on). */
    public static final String SPAWN_NIGHT_ONLY = "night_only";
    /** Raid may start only during the day (before {@link #NIGHT_START_TICK}). */
    public static final String SPAWN_DAY_ONLY = "day_only";
    /** Raid may start at any time of day or night. */
    public static final String SPAWN_BOTH = "both";
    /** Raid may start only during the configured world-time window (0-23999). */
    public static final String SPAWN_CUSTOM = "custom";
    /** World time at which night begins. */
    public static final long NIGHT_START_TICK = 13000L;
    public static final long DAY_CHECK_TICK = 6000L;
    /** Last tick of a Minecraft day (wraps to 0). */
    public static final int MAX_WORLD_TIME_TICK = 23999;

    /**
     * Insertion order drives listAll, the weighted pick walk and the order entries are saved in;
     * putting an existing id again replaces its value but keeps its place.
     */
    private static final Map<String, RaidTypeDefinition> RAID_TYPES = new LinkedHashMap<>();
    /**
     * Set to true only after loadFromDisk returns, including after falling back to in-memory
     * defaults on a read error, so a bad file is not read again until reload.
     */
    private static boolean loaded = false;

    private DynamicRaidTypeManager() {
    }

    public static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loadFromDisk();
        loaded = true;
    }

    /**
     * The map is cleared before loading so types that were removed from the file disappear; loaded
     * must be reset first, or ensureLoaded would return at once.
     */
    public static synchronized void reload() {
        loaded = false;
        RAID_TYPES.clear();
        ensureLoaded();
    }

    /**
     * Returns a new list, so callers can iterate without holding the lock, but the definitions
     * inside are the same objects stored in the map.
     */
    public static synchronized List<RaidTypeDefinition> listAll() {
        ensureLoaded();
        return new ArrayList<>(RAID_TYPES.values());
    }

    /**
     * Normalizes the lookup key the same way stored ids are normalized, so "Zombie Raid" finds
     * "zombie_raid".
     */
    public static synchronized RaidTypeDefinition getById(String id) {
        ensureLoaded();
        if (id == null) {
            return null;
        }

        return RAID_TYPES.get(normalizeId(id));
    }

    /**
     * The file is rewritten only when an entry was actually removed.
     */
    public static synchronized boolean remove(String id) {
        ensureLoaded();
        if (id == null) {
            return false;
        }

        RaidTypeDefinition removed = RAID_TYPES.remove(normalizeId(id));
        if (removed != null) {
            saveToDisk();
            return true;
        }
        return false;
    }

    /**
     * normalize changes def in place, and that same object is stored and returned, so the caller
     * keeps a reference to the live map entry. An id that normalizes to an existing key replaces
     * that entry.
     */
    public static synchronized RaidTypeDefinition addOrReplace(RaidTypeDefinition def) {
        ensureLoaded();
        if (def == null) {
            return null;
        }

        normalize(def);
        RAID_TYPES.put(def.id, def);
        saveToDisk();
        return def;
    }

    /**
     * Checks only the enabled flag and whether at least one spawn entry names an entity id that
     * passes isEntityTypeValid; time of day and colony level are checked elsewhere, and this does
     * not trigger loading.
     */
    public static synchronized boolean isEligible(RaidTypeDefinition def) {
        if (def == null || !def.enabled) {
            return false;
        }
        ensureSpawnEntries(def);
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any eligible raid can spawn at the given world time of day.
     */
    public static synchronized boolean hasEligibleRaidsAtTime(long timeOfDay) {
        // Colony raid level is not checked here, unlike pickRandomEligible, so a true result does
        // not promise that a pick will succeed.
        ensureLoaded();
        for (RaidTypeDefinition def : RAID_TYPES.values()) {
            if (isEligible(def) && isAllowedAtWorldTime(def, timeOfDay)) {
                return true;
            }
        }
        return false;
    }

    /** Start ticks (0-23999) of eligible custom-mode raids, without duplicates. */
    public static synchronized List<Integer> getCustomSpawnWindowStarts() {
        ensureLoaded();
        List<Integer> starts = new ArrayList<>();
        for (RaidTypeDefinition def : RAID_TYPES.values()) {
            if (!isEligible(def) || !SPAWN_CUSTOM.equals(normalizeSpawnTimeMode(def))) {
                continue;
            }
            // Starts are clamped before the duplicate check, so two custom raids starting at 18000
            // yield a single 18000.
            int start = clampWorldTimeTick(def.spawnTimeStart);
            if (!starts.contains(start)) {
                starts.add(start);
            }
        }
        return starts;
    }

    /**
     * Null, blank or unknown modes all normalize to night_only and land in the default branch. A
     * custom window prints clamped, e.g. "Spawn: Custom 22000-2000".
     */
    public static String formatSpawnTimeModeLabel(RaidTypeDefinition def) {
        return switch (normalizeSpawnTimeMode(def)) {
            case SPAWN_DAY_ONLY -> "Spawn: Day only";
            case SPAWN_BOTH -> "Spawn: Day & night";
            case SPAWN_CUSTOM -> "Spawn: Custom " + clampWorldTimeTick(def.spawnTimeStart)
                    + "-" + clampWorldTimeTick(def.spawnTimeEnd);
            default -> "Spawn: Night only";
        };
    }

    /**
     * Cycles night_only, day_only, both, custom, then back to night_only, starting from the
     * normalized mode: a blank mode with allowDaySpawn false becomes day_only. Only the object
     * changes; nothing is saved here.
     */
    public static void cycleSpawnTimeMode(RaidTypeDefinition def) {
        if (def == null) {
            return;
        }
        def.spawnTimeMode = switch (normalizeSpawnTimeMode(def)) {
            case SPAWN_NIGHT_ONLY -> SPAWN_DAY_ONLY;
            case SPAWN_DAY_ONLY -> SPAWN_BOTH;
            case SPAWN_BOTH -> SPAWN_CUSTOM;
            default -> SPAWN_NIGHT_ONLY;
        };
    }

    /**
     * A blank mode falls back to the legacy allowDaySpawn flag; other text is matched after trim
     * and lowercasing, so " Custom " gives "custom", and anything unrecognized gives night_only.
     */
    public static String normalizeSpawnTimeMode(RaidTypeDefinition def) {
        if (def == null) {
            return SPAWN_NIGHT_ONLY;
        }
        if (def.spawnTimeMode == null || def.spawnTimeMode.isBlank()) {
            return def.allowDaySpawn ? SPAWN_BOTH : SPAWN_NIGHT_ONLY;
        }
        String mode = def.spawnTimeMode.trim().toLowerCase(Locale.ROOT);
        return switch (mode) {
            case SPAWN_DAY_ONLY, SPAWN_BOTH, SPAWN_CUSTOM, SPAWN_NIGHT_ONLY -> mode;
            default -> SPAWN_NIGHT_ONLY;
        };
    }

    public static boolean isAllowedAtWorldTime(RaidTypeDefinition def, long timeOfDay) {
        if (def == null) {
            return false;
        }
        // floorMod maps any total time into 0-23999, even negative values: 37000 becomes 13000
        // (night) and -1000 becomes 23000.
        long tick = Math.floorMod(timeOfDay, 24000L);
        return switch (normalizeSpawnTimeMode(def)) {
            // Day covers ticks 0-12999 and night covers 13000-23999, so the two halves together
            // cover every tick.
            case SPAWN_DAY_ONLY -> tick < NIGHT_START_TICK;
            case SPAWN_BOTH -> true;
            case SPAWN_CUSTOM -> isTimeInCustomRange(tick, def.spawnTimeStart, def.spawnTimeEnd);
            default -> tick >= NIGHT_START_TICK;
        };
    }

    public static int clampWorldTimeTick(int tick) {
        // Example: 30000 becomes 23999 and -5 becomes 0.
        return Math.max(0, Math.min(MAX_WORLD_TIME_TICK, tick));
    }

    /**
     * Both ends are inclusive. When start is after end the window wraps past midnight: with
     * 22000-2000, ticks 23000 and 1000 match but 12000 does not. Equal ends match that single
     * tick.
     */
    private static boolean isTimeInCustomRange(long timeOfDay, int start, int end) {
        int from = clampWorldTimeTick(start);
        int to = clampWorldTimeTick(end);
        if (from <= to) {
            return timeOfDay >= from && timeOfDay <= to;
        }
        return timeOfDay >= from || timeOfDay <= to;
    }

    /**
     * Sums the per-entry minimum over entries with a valid entity id only, counting at least 1
     * each; entries 2-4 zombie plus an unknown id 3-5 give 2.
     */
    public static synchronized int getTotalMinSpawnCount(RaidTypeDefinition def) {
        ensureSpawnEntries(def);
        int total = 0;
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                total += Math.max(1, entry.minCount);
            }
        }
        return total;
    }

    public static synchronized int getTotalMaxSpawnCount(RaidTypeDefinition def) {
        ensureSpawnEntries(def);
        int total = 0;
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                // An entry whose max is below its min counts its min, so the total max is never
                // below the total min.
                total += Math.max(entry.minCount, entry.maxCount);
            }
        }
        return total;
    }

    public static synchronized List<SpawnInstruction> resolveSpawnPlan(RaidTypeDefinition def, RandomSource random,
                                                                       boolean useMinimumCounts) {
        ensureSpawnEntries(def);
        List<SpawnInstruction> plan = new ArrayList<>();
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (!isEntityTypeValid(entry.entityId)) {
                continue;
            }
            int count;
            if (useMinimumCounts) {
                count = Math.max(1, entry.minCount);
            } else {
                // The bound passed is maxCount - minCount + 1, e.g. 3 for an entry of 2-4, and the
                // roll is added to minCount.
                count = entry.minCount + random.m_188503_(entry.maxCount - entry.minCount + 1);
            }
            // Entries whose count comes out zero or below are left out of the plan.
            if (count > 0) {
                plan.add(new SpawnInstruction(entry.entityId, count));
            }
        }
        return plan;
    }

    /**
     * Builds a single-entry spawn plan using the first valid composition entry and a fixed count.
     * Falls back to {@link #resolveSpawnPlan} with a random roll if forcedCount is non-positive.
     */
    public static synchronized List<SpawnInstruction> resolveForcedSpawnPlan(RaidTypeDefinition def, int forcedCount) {
        ensureSpawnEntries(def);
        List<SpawnInstruction> plan = new ArrayList<>();
        if (forcedCount <= 0) {
            // This fallback draws from a RandomSource obtained here, not from one supplied by the
            // caller.
            return resolveSpawnPlan(def, RandomSource.m_216327_(), false);
        }
        RaidSpawnEntry firstValid = null;
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                firstValid = entry;
                break;
            }
        }
        // No valid entity id in any entry gives an empty plan, not the fallback.
        if (firstValid == null) {
            return plan;
        }
        plan.add(new SpawnInstruction(firstValid.entityId, forcedCount));
        return plan;
    }

    /**
     * Builds text such as "zombie 2-4, skeleton 3" from valid entries, with namespaces stripped;
     * it returns "none" when the list is empty or no entry is valid.
     */
    public static String formatCompositionSummary(RaidTypeDefinition def) {
        ensureSpawnEntries(def);
        if (def.spawnEntries.isEmpty()) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (!isEntityTypeValid(entry.entityId)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            String shortName = shortEntityName(entry.entityId);
            if (entry.minCount == entry.maxCount) {
                builder.append(shortName).append(' ').append(entry.minCount);
            } else {
                builder.append(shortName).append(' ')
                        .append(entry.minCount).append('-').append(entry.maxCount);
            }
        }
        return builder.length() == 0 ? "none" : builder.toString();
    }

    /**
     * A non-empty executed plan wins, e.g. "zombie x3, skeleton x2"; otherwise the composition
     * summary is used, with the total appended when positive, e.g. "zombie 2-4 (3 total)", and
     * "unknown" when there is nothing to show.
     */
    public static String formatEntityPlaceholder(RaidTypeDefinition def, int totalSpawned,
                                                 List<SpawnInstruction> executedPlan) {
        if (executedPlan != null && !executedPlan.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (SpawnInstruction instruction : executedPlan) {
                if (instruction.count() <= 0) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(shortEntityName(instruction.entityId()))
                        .append(" x").append(instruction.count());
            }
            if (builder.length() > 0) {
                return builder.toString();
            }
        }

        String summary = formatCompositionSummary(def);
        if ("none".equals(summary)) {
            return "unknown";
        }
        if (totalSpawned > 0) {
            return summary + " (" + totalSpawned + " total)";
        }
        return summary;
    }

    /** Raid title, e.g. {@code Zombie Raid - <location>}, or just the raid name without a location. */
    public static String formatRaidTitle(String raidName, String locationLabel) {
        if (locationLabel == null || locationLabel.isBlank()) {
            // Without a location the title is just the name, or "Raid" when the name is blank.
            return raidName == null || raidName.isBlank() ? "Raid" : raidName;
        }
        String name = raidName == null || raidName.isBlank() ? "Raid" : raidName;
        return name + " - " + locationLabel;
    }

    public static String formatRaidMessage(RaidTypeDefinition def, String template, String raidName,
                                           String locationLabel, int colonyRaidLevel, int spawnCount,
                                           List<SpawnInstruction> executedPlan) {
        // The display name falls back in order: the definition's display name, then its id, then
        // raidName, then "Raid".
        String displayName = def != null && def.displayName != null && !def.displayName.isBlank()
                ? def.displayName
                : (def != null && def.id != null ? def.id : (raidName == null || raidName.isBlank() ? "Raid" : raidName));
        // A given raidName takes priority over the display name for the title only; {raid} still
        // uses displayName.
        String title = formatRaidTitle(raidName == null || raidName.isBlank() ? displayName : raidName,
                locationLabel);
        // A blank template makes the whole message just the title.
        String messageTemplate = template == null || template.isBlank() ? title : template;
        int count = Math.max(0, spawnCount);
        String location = locationLabel == null ? "" : locationLabel;
        String entity = formatEntityPlaceholder(def, count, executedPlan);

        // Replacements run in this order and replace every occurrence, so text inserted by an
        // earlier step that contains a later placeholder is also replaced. Example: "{raid} at
        // {location}: {count} {entity}" with count 3 gives "Zombie Raid at North Gate: 3 zombie
        // x3".
        return messageTemplate
                .replace("{raid}", displayName)
                .replace("{location}", location)
                .replace("{title}", title)
                .replace("{entity}", entity)
                .replace("{count}", Integer.toString(count))
                .replace("{level}", Integer.toString(Math.max(0, colonyRaidLevel)));
    }

    public static String formatRaidEndMessage(RaidTypeDefinition def, String template,
                                              String raidName, String locationLabel) {
        // Count and level are fixed at 0 and there is no plan, so {count} becomes 0 and {entity}
        // falls back to the composition summary without a total.
        return formatRaidMessage(def, template, raidName, locationLabel, 0, 0, null);
    }

    public static synchronized RaidTypeDefinition pickRandomEligible(RandomSource random, int colonyRaidLevel) {
        // Uses tick 13000, so night_only and both raids qualify, custom ones only if their window
        // includes 13000, and day_only raids never do.
        return pickRandomEligible(random, colonyRaidLevel, NIGHT_START_TICK);
    }

    public static synchronized RaidTypeDefinition pickRandomEligible(RandomSource random, int colonyRaidLevel,
                                                                    long timeOfDay) {
        ensureLoaded();
        List<RaidTypeDefinition> eligible = new ArrayList<>();
        int totalWeight = 0;
        for (RaidTypeDefinition def : RAID_TYPES.values()) {
            if (!isEligible(def) || !isAllowedAtWorldTime(def, timeOfDay) || colonyRaidLevel < def.minColonyRaidLevel) {
                continue;
            }
            // Weights below 1 count as 1, matching the clamp in normalize.
            totalWeight += Math.max(1, def.weight);
            eligible.add(def);
        }

        if (eligible.isEmpty()) {
            return null;
        }

        // Each raid owns a slice of the cumulative weight: with weights 5, 3, 2 (total 10), a roll
        // of 6 passes the first (5) and stops at the second (current 8).
        int roll = random.m_188503_(totalWeight);
        int current = 0;
        for (RaidTypeDefinition def : eligible) {
            current += Math.max(1, def.weight);
            if (roll < current) {
                return def;
            }
        }

        // Reached only if the roll is not below the total weight.
        return eligible.get(eligible.size() - 1);
    }

    /**
     * Returns false when parsing yields null; otherwise returns the registry's answer for the
     * parsed location, so the result depends on what is registered at call time.
     */
    public static boolean isEntityTypeValid(String entityId) {
        ResourceLocation rl = ResourceLocation.m_135820_(entityId);
        if (rl == null) {
            return false;
        }
        return BuiltInRegistries.f_256780_.m_7804_(rl);
    }

    private static void loadFromDisk() {
        // Runs before every read, including each reload.
        LegacyConfigMigration.migrateRaidConfig("mccustomraids");
        try {
            // A missing file is filled with the defaults and written out, giving the user a file
            // to edit.
            if (Files.notExists(RAID_FILE)) {
                createDefaults();
                saveToDisk();
                return;
            }

            try (Reader reader = Files.newBufferedReader(RAID_FILE)) {
                RaidFileData data = GSON.fromJson(reader, RaidFileData.class);
                // A file that parses to nothing or to an empty raidTypes list is overwritten with
                // the defaults.
                if (data == null || data.raidTypes == null || data.raidTypes.isEmpty()) {
                    createDefaults();
                    saveToDisk();
                    return;
                }

                // Entries that are null or have a blank id are skipped; when two ids normalize to
                // the same key, the later entry wins but keeps the earlier position.
                RAID_TYPES.clear();
                for (RaidTypeDefinition def : data.raidTypes) {
                    if (def == null || def.id == null || def.id.isBlank()) {
                        continue;
                    }
                    normalize(def);
                    RAID_TYPES.put(def.id, def);
                }
            }

            // Every entry was skipped, so the defaults are saved over the file.
            if (RAID_TYPES.isEmpty()) {
                createDefaults();
                saveToDisk();
            }
        } catch (IOException | JsonSyntaxException ex) {
            LOGGER.warn("Could not load dynamic raid type file: {}", ex.getMessage());
            // The defaults serve in memory only; the unreadable file is kept for the user to mend.
            createDefaults();
        }
    }

    /**
     * Writes the whole map; failures are only logged, so in-memory changes stay in effect while
     * the file keeps its old content.
     */
    private static void saveToDisk() {
        try {
            // Creates the config directory if needed, so the first save can succeed.
            Files.createDirectories(RAID_FILE.getParent());
            RaidFileData data = new RaidFileData();
            data.raidTypes = new ArrayList<>();
            for (RaidTypeDefinition def : RAID_TYPES.values()) {
                data.raidTypes.add(copyForSave(def));
            }

            try (Writer writer = Files.newBufferedWriter(RAID_FILE)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException ex) {
            LOGGER.error("Could not save dynamic raid type file: {}", ex.getMessage());
        }
    }

    /**
     * Legacy entityId stays null, so Gson omits it, while minSpawnCount, maxSpawnCount and
     * allowDaySpawn are written with the field defaults rather than the definition's values; on
     * load they are ignored whenever spawnEntries is non-empty.
     */
    private static RaidTypeDefinition copyForSave(RaidTypeDefinition def) {
        RaidTypeDefinition copy = new RaidTypeDefinition();
        copy.id = def.id;
        copy.displayName = def.displayName;
        copy.chatMessage = def.chatMessage;
        copy.victoryMessage = def.victoryMessage;
        copy.defeatMessage = def.defeatMessage;
        copy.enabled = def.enabled;
        copy.spawnTimeMode = def.spawnTimeMode;
        copy.spawnTimeStart = def.spawnTimeStart;
        copy.spawnTimeEnd = def.spawnTimeEnd;
        copy.minColonyRaidLevel = def.minColonyRaidLevel;
        copy.weight = def.weight;
        copy.minecoloniesRaidType = def.minecoloniesRaidType;
        copy.spawnEntries = new ArrayList<>();
        // Guards against a null list on the source before it is iterated.
        ensureSpawnEntries(def);
        for (RaidSpawnEntry entry : def.spawnEntries) {
            RaidSpawnEntry saved = new RaidSpawnEntry();
            saved.entityId = entry.entityId;
            saved.minCount = entry.minCount;
            saved.maxCount = entry.maxCount;
            copy.spawnEntries.add(saved);
        }
        return copy;
    }

    private static void createDefaults() {
        RAID_TYPES.clear();
        // The single default is a disabled zombie raid at colony level 25, weight 5, spawning 2-4
        // zombies.
        addDefault("zombie_raid", "Zombie Raid", "A {raid} has begun near your colony!", "minecraft:zombie", false, 25, 5, 2, 4, "none");
    }

    private static void addDefault(String id, String displayName, String chatMessage, String entityId,
                                   boolean enabled, int minLevel, int weight, int minSpawn, int maxSpawn,
                                   String minecoloniesRaidType) {
        RaidTypeDefinition def = new RaidTypeDefinition();
        def.id = id;
        def.displayName = displayName;
        def.chatMessage = chatMessage;
        // The default is built from the legacy fields; since spawnEntries starts empty,
        // migrateLegacyFields turns them into one 2-4 zombie entry.
        def.entityId = entityId;
        def.enabled = enabled;
        def.minColonyRaidLevel = minLevel;
        def.weight = weight;
        def.minSpawnCount = minSpawn;
        def.maxSpawnCount = maxSpawn;
        def.minecoloniesRaidType = minecoloniesRaidType;
        normalize(def);
        RAID_TYPES.put(def.id, def);
    }

    /**
     * Order matters: migrateLegacyFields must run before normalizeSpawnEntries, or an empty list
     * would get the 1-2 zombie fallback and the legacy values would be lost. The legacy fields are
     * then recomputed from the entries.
     */
    private static void normalize(RaidTypeDefinition def) {
        def.id = normalizeId(def.id);
        def.displayName = def.displayName == null || def.displayName.isBlank()
                ? humanizeId(def.id)
                : def.displayName.trim();
        def.chatMessage = def.chatMessage == null || def.chatMessage.isBlank()
                ? "A {raid} has begun near your colony!"
                : def.chatMessage.trim();
        def.victoryMessage = def.victoryMessage == null || def.victoryMessage.isBlank()
                ? "{title} has been defeated!"
                : def.victoryMessage.trim();
        def.defeatMessage = def.defeatMessage == null || def.defeatMessage.isBlank()
                ? "{title} has breached your colony!"
                : def.defeatMessage.trim();
        def.minecoloniesRaidType = def.minecoloniesRaidType == null || def.minecoloniesRaidType.isBlank()
                ? "none"
                : def.minecoloniesRaidType.trim().toLowerCase(Locale.ROOT);
        def.minColonyRaidLevel = Math.max(0, def.minColonyRaidLevel);
        def.weight = Math.max(1, def.weight);
        // Storing the normalized mode means later reads no longer fall back to allowDaySpawn.
        def.spawnTimeMode = normalizeSpawnTimeMode(def);
        def.spawnTimeStart = clampWorldTimeTick(def.spawnTimeStart);
        def.spawnTimeEnd = clampWorldTimeTick(def.spawnTimeEnd);

        migrateLegacyFields(def);
        ensureSpawnEntries(def);
        normalizeSpawnEntries(def);

        def.entityId = def.spawnEntries.isEmpty() ? "minecraft:zombie" : def.spawnEntries.get(0).entityId;
        // Only valid ids count, so zombie 2-4 plus an unregistered id 1-3 stores 2 and 4.
        def.minSpawnCount = getTotalMinSpawnCount(def);
        def.maxSpawnCount = getTotalMaxSpawnCount(def);
    }

    /**
     * Runs only when the list is null or empty. Example: entityId "Minecraft:Skeleton" with min 0
     * and max 3 becomes skeleton 1-3, and min 5 with max 2 becomes 5-5.
     */
    private static void migrateLegacyFields(RaidTypeDefinition def) {
        if (def.spawnEntries != null && !def.spawnEntries.isEmpty()) {
            return;
        }

        def.spawnEntries = new ArrayList<>();
        String legacyEntity = def.entityId == null || def.entityId.isBlank()
                ? "minecraft:zombie"
                : def.entityId.trim().toLowerCase(Locale.ROOT);
        int legacyMin = def.minSpawnCount <= 0 ? 1 : def.minSpawnCount;
        int legacyMax = def.maxSpawnCount <= 0 ? legacyMin : def.maxSpawnCount;

        RaidSpawnEntry entry = new RaidSpawnEntry();
        entry.entityId = legacyEntity;
        entry.minCount = legacyMin;
        entry.maxCount = Math.max(legacyMin, legacyMax);
        def.spawnEntries.add(entry);
    }

    /**
     * Replaces a null list, such as one read from JSON, with an empty one so the loops that follow
     * can iterate.
     */
    private static void ensureSpawnEntries(RaidTypeDefinition def) {
        if (def.spawnEntries == null) {
            def.spawnEntries = new ArrayList<>();
        }
    }

    /**
     * Builds new entry copies, so the caller's entry objects are left unchanged. Null entries are
     * dropped and a blank id becomes minecraft:zombie. Example: min 3 with max 0 becomes 3-3, and
     * min -2 with max 5 becomes 1-5.
     */
    private static void normalizeSpawnEntries(RaidTypeDefinition def) {
        List<RaidSpawnEntry> normalized = new ArrayList<>();
        for (RaidSpawnEntry entry : def.spawnEntries) {
            if (entry == null) {
                continue;
            }

            RaidSpawnEntry copy = new RaidSpawnEntry();
            copy.entityId = entry.entityId == null || entry.entityId.isBlank()
                    ? "minecraft:zombie"
                    : entry.entityId.trim().toLowerCase(Locale.ROOT);
            copy.minCount = Math.max(1, entry.minCount <= 0 ? 1 : entry.minCount);
            copy.maxCount = Math.max(copy.minCount, entry.maxCount <= 0 ? copy.minCount : entry.maxCount);
            normalized.add(copy);
        }

        // If every entry was null, or there were none, a 1-2 zombie entry is put in their place.
        if (normalized.isEmpty()) {
            RaidSpawnEntry fallback = new RaidSpawnEntry();
            fallback.entityId = "minecraft:zombie";
            fallback.minCount = 1;
            fallback.maxCount = 2;
            normalized.add(fallback);
        }

        def.spawnEntries = normalized;
    }

    /**
     * Routes one entry through a temporary definition so it gets the same rules as stored entries;
     * the returned object is a normalized copy, e.g. (" Minecraft:Zombie ", 0, 0) gives
     * minecraft:zombie 1-1.
     */
    public static RaidSpawnEntry createSpawnEntry(String entityId, int minCount, int maxCount) {
        RaidSpawnEntry entry = new RaidSpawnEntry();
        entry.entityId = entityId;
        entry.minCount = minCount;
        entry.maxCount = maxCount;

        RaidTypeDefinition wrapper = new RaidTypeDefinition();
        wrapper.spawnEntries = new ArrayList<>();
        wrapper.spawnEntries.add(entry);
        normalizeSpawnEntries(wrapper);
        return wrapper.spawnEntries.get(0);
    }

    /**
     * Decomposes accented letters and strips the combining marks, so "Éclair Raid" becomes
     * "eclair_raid". Only space characters become underscores, each one separately: "Big  Raid"
     * becomes "big__raid".
     */
    private static String normalizeId(String id) {
        String decomposed = Normalizer.normalize(id, Normalizer.Form.NFD);
        String noAccents = decomposed.replaceAll("\\p{M}", "");
        return noAccents.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * Splits on underscores and whitespace and capitalizes each word: "zombie_raid" and
     * "ZOMBIE_RAID" both become "Zombie Raid".
     */
    private static String humanizeId(String id) {
        String cleaned = id == null ? "raid" : id.trim().replace('_', ' ');
        if (cleaned.isBlank()) {
            return "Raid";
        }

        String[] parts = cleaned.split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                sb.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return sb.toString();
    }

    /**
     * Drops everything up to the first colon: "minecraft:zombie" becomes "zombie"; an id with no
     * colon is returned whole.
     */
    public static String shortEntityName(String entityId) {
        if (entityId == null || entityId.isBlank()) {
            return "unknown";
        }
        int colonIndex = entityId.indexOf(':');
        return colonIndex >= 0 ? entityId.substring(colonIndex + 1) : entityId;
    }

    public record SpawnInstruction(String entityId, int count) {
    }

    /**
     * Matches the top-level JSON shape, an object holding a raidTypes array.
     */
    private static class RaidFileData {
        List<RaidTypeDefinition> raidTypes;
    }

    /**
     * Mapped to and from JSON by Gson; the field initializers supply the values for keys missing
     * from a file entry, before normalize runs.
     */
    public static class RaidTypeDefinition {
        public String id;
        public String displayName;
        /** Announcement template: {raid}, {location}, {title}, {entity}, {count}, {level}. */
        public String chatMessage;
        /**
         * Blank victory and defeat templates default to messages built on {title}.
         */
        public String victoryMessage;
        public String defeatMessage;
        public List<RaidSpawnEntry> spawnEntries = new ArrayList<>();
        /** Legacy single-entity fields; migrated into {@link #spawnEntries} on load. */
        public String entityId;
        public int minSpawnCount = 1;
        public int maxSpawnCount = 2;
        public boolean enabled = true;
        /** Legacy; only used when {@link #spawnTimeMode} is blank. */
        public boolean allowDaySpawn = false;
        /** night_only, day_only, both, or custom; blank in a legacy entry, see allowDaySpawn. */
        public String spawnTimeMode;
        /** Custom spawn window start (0-23999). Only used when {@link #spawnTimeMode} is custom. */
        public int spawnTimeStart = 0;
        /** Custom spawn window end (0-23999). Inclusive; wraps past tick 0 when start > end. */
        public int spawnTimeEnd = 12000;
        /**
         * Applies to file entries that omit the key; normalize raises negative values to 0, and
         * pickRandomEligible skips raids above the current colony level.
         */
        public int minColonyRaidLevel = 75;
        /**
         * Relative share in the weighted pick; stored values are at least 1.
         */
        public int weight = 5;
        public String minecoloniesRaidType = "none";
    }

    /**
     * One entity id with an inclusive count range; after normalization min is at least 1 and max
     * is at least min.
     */
    public static class RaidSpawnEntry {
        public String entityId;
        public int minCount = 1;
        public int maxCount = 1;
    }
}
