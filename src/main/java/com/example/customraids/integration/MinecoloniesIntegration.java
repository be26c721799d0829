/*
 * Bridges to MineColonies purely through reflection, so this code compiles and loads without that
 * mod on the classpath. Colony lookups start at IMinecoloniesAPI.getInstance().getColonyManager()
 * and then pick either the closest colony to a position or one by id. From that colony the code
 * reaches the center, the raider manager, the raid level, or a raid trigger. The colony methods
 * catch exceptions and return a sentinel of null, false, -1 or an empty list. Raid-night
 * scheduling mixes values from CustomRaidConfig with the MineColonies server config, falling back
 * to fixed defaults. Entities are classed as guards or citizens from class-name substrings and
 * citizen job text.
 */
package com.example.customraids.integration;

import com.example.customraids.config.CustomRaidConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecoloniesIntegration {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * A failed raid of this type is retried once as "barbarian_raid" by triggerNativeRaid.
     */
    public static final String DEFAULT_CUSTOM_RAID_TYPE = "custom_raid";
    /**
     * Raid type names, led by the custom type, the only one that gets the barbarian fallback.
     */
    public static final String[] DEFAULT_MINECOLONIES_RAID_TYPES = {
            DEFAULT_CUSTOM_RAID_TYPE,
            "amazon_raid",
            "barbarian_raid",
            "drowned_pirate_raid",
            "egyptian_raid",
            "norsemen_raid",
            "pirate_ground_raid",
            "pirate_raid"
    };

    /**
     * Null covers both "no colony found" and any reflective failure, so callers cannot tell them
     * apart.
     */
    public static BlockPos findClosestColonyCenter(Level level, BlockPos nearPos) {
        try {
            Object colony = getClosestColony(level, nearPos);
            if (colony == null) {
                return null;
            }

            Method getCenter = colony.getClass().getMethod("getCenter");
            return (BlockPos) getCenter.invoke(colony);
        } catch (Exception e) {
            LOGGER.debug("Could not resolve nearest colony center: {}", e.getMessage());
            return null;
        }
    }

    public static boolean isPlayerInsideClosestColony(Level level, BlockPos playerPos) {
        try {
            Object colony = getClosestColony(level, playerPos);
            if (colony == null) {
                return false;
            }

            Method isCoordInColony = colony.getClass().getMethod("isCoordInColony", Level.class, BlockPos.class);
            Object inside = isCoordInColony.invoke(colony, level, playerPos);
            // Any non-Boolean result, including null, counts as outside.
            return inside instanceof Boolean && (Boolean) inside;
        } catch (Exception e) {
            LOGGER.debug("Could not validate colony membership: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Passing a null anchor makes the full overload spawn at the colony center.
     */
    public static boolean triggerNativeRaid(Level level, BlockPos nearPos, String raidType, Integer raiderAmount) {
        return triggerNativeRaid(level, nearPos, null, raidType, raiderAmount);
    }

    /**
     * Goes from the closest colony to its center, then its raider manager, then a RaidSettings
     * built by reflection, then raiderEvent. A custom-type failure retries once as barbarian_raid,
     * and since that type is not the custom one, the recursion is one level deep.
     */
    public static boolean triggerNativeRaid(Level level, BlockPos nearPos, BlockPos raidSpawnAnchor, String raidType, Integer raiderAmount) {
        try {
            Object colony = getClosestColony(level, nearPos);
            if (colony == null) {
                return false;
            }

            Method getCenter = colony.getClass().getMethod("getCenter");
            BlockPos center = (BlockPos) getCenter.invoke(colony);

            Method getRaiderManager = colony.getClass().getMethod("getRaiderManager");
            Object raiderManager = getRaiderManager.invoke(colony);
            if (raiderManager == null) {
                return false;
            }

            Class<?> raidSettingsClass = Class.forName("com.minecolonies.api.colony.managers.interfaces.IRaiderManager$RaidSettings");
            // The constructor needs exactly (boolean, String, boolean, Integer, BlockPos);
            // raiderAmount is boxed so a null can be passed through unchanged.
            Constructor<?> ctor = raidSettingsClass.getConstructor(boolean.class, String.class, boolean.class, Integer.class, BlockPos.class);
            BlockPos effectiveAnchor = raidSpawnAnchor != null ? raidSpawnAnchor : center;
            Object settings = ctor.newInstance(true, raidType, true, raiderAmount, effectiveAnchor);

            Method raiderEvent = raiderManager.getClass().getMethod("raiderEvent", raidSettingsClass);
            Object result = raiderEvent.invoke(raiderManager, settings);
            // Success is judged on the result's string form, so an enum constant named SUCCESS
            // matches in any case; null is never success.
            boolean success = result != null && "SUCCESS".equalsIgnoreCase(String.valueOf(result));
            LOGGER.info("MineColonies raiderEvent type={} near={} anchor={} result={} success={}", raidType, nearPos, effectiveAnchor, result, success);
            if (!success && DEFAULT_CUSTOM_RAID_TYPE.equals(raidType)) {
                // This retry passes the already resolved anchor, so it uses the same spawn point
                // as the failed attempt.
                return triggerNativeRaid(level, nearPos, effectiveAnchor, "barbarian_raid", raiderAmount);
            }
            return success;
        } catch (Exception e) {
            LOGGER.warn("Could not trigger native MineColonies raid: {}", e.getMessage());
            if (DEFAULT_CUSTOM_RAID_TYPE.equals(raidType)) {
                // This retry passes the caller's anchor, which may be null, so the center is
                // looked up again on the retry.
                return triggerNativeRaid(level, nearPos, raidSpawnAnchor, "barbarian_raid", raiderAmount);
            }
            return false;
        }
    }

    /**
     * Returns -1 on any failure or non-Integer value, which keeps it distinct from a real level of
     * 0.
     */
    public static int getColonyRaidLevel(Level level, BlockPos nearPos) {
        try {
            Object colony = getClosestColony(level, nearPos);
            if (colony == null) {
                return -1;
            }

            Method getRaiderManager = colony.getClass().getMethod("getRaiderManager");
            Object raiderManager = getRaiderManager.invoke(colony);
            if (raiderManager == null) {
                return -1;
            }

            Method getColonyRaidLevel = raiderManager.getClass().getMethod("getColonyRaidLevel");
            Object value = getColonyRaidLevel.invoke(raiderManager);
            if (!(value instanceof Integer)) {
                return -1;
            }

            return (Integer) value;
        } catch (Exception e) {
            LOGGER.debug("Could not read colony raid level: {}", e.getMessage());
            return -1;
        }
    }

    /**
     * Same as findClosestColonyCenter, but the colony comes from getColonyById.
     */
    public static BlockPos findColonyCenterById(Level level, int colonyId) {
        try {
            Object colony = getColonyById(level, colonyId);
            if (colony == null) {
                return null;
            }

            Method getCenter = colony.getClass().getMethod("getCenter");
            return (BlockPos) getCenter.invoke(colony);
        } catch (Exception e) {
            LOGGER.debug("Could not resolve colony center by id {}: {}", colonyId, e.getMessage());
            return null;
        }
    }

    /**
     * Same chain and -1 sentinel as getColonyRaidLevel, with the colony found by id.
     */
    public static int getColonyRaidLevelById(Level level, int colonyId) {
        try {
            Object colony = getColonyById(level, colonyId);
            if (colony == null) {
                return -1;
            }

            Method getRaiderManager = colony.getClass().getMethod("getRaiderManager");
            Object raiderManager = getRaiderManager.invoke(colony);
            if (raiderManager == null) {
                return -1;
            }

            Method getColonyRaidLevel = raiderManager.getClass().getMethod("getColonyRaidLevel");
            Object value = getColonyRaidLevel.invoke(raiderManager);
            if (!(value instanceof Integer)) {
                return -1;
            }

            return (Integer) value;
        } catch (Exception e) {
            LOGGER.debug("Could not read colony raid level by id {}: {}", colonyId, e.getMessage());
            return -1;
        }
    }

    /**
     * Every failure path returns a new mutable list. A colony whose getID throws or returns a
     * non-Integer is skipped rather than aborting the rest.
     */
    public static List<Integer> getAllColonyIds(Level level) {
        try {
            Object colonyManager = getColonyManager(level);
            if (colonyManager == null) {
                return new ArrayList<>();
            }

            Collection<Object> allColonies = getAllColonies(colonyManager, level);
            List<Integer> ids = new ArrayList<>();
            for (Object colony : allColonies) {
                try {
                    Method getID = colony.getClass().getMethod("getID");
                    Object id = getID.invoke(colony);
                    if (id instanceof Integer) {
                        ids.add((Integer) id);
                    }
                } catch (Exception ignored) {
                    // Best-effort: skip colonies we cannot introspect.
                }
            }
            return ids;
        } catch (Exception e) {
            LOGGER.debug("Could not retrieve colony IDs: {}", e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * The class-name test uses the lowercased fully qualified name, so a substring in the package
     * name matches too. Only when that fails does it look up citizen data via getCitizenData or
     * else getCitizen. It then takes the first non-null of getJob, getJobName and
     * getJobDisplayName and tests that value's string form.
     */
    public static boolean isMineColoniesGuard(Entity entity) {
        if (entity == null) {
            return false;
        }

        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        if (className.contains("entitymercenary") || className.contains("guard") || className.contains("knight") || className.contains("ranger")) {
            return true;
        }

        Object citizenData = invokeNoArgs(entity, "getCitizenData");
        if (citizenData == null) {
            citizenData = invokeNoArgs(entity, "getCitizen");
        }
        if (citizenData != null) {
            Object job = invokeNoArgs(citizenData, "getJob");
            if (job == null) {
                job = invokeNoArgs(citizenData, "getJobName");
            }
            if (job == null) {
                job = invokeNoArgs(citizenData, "getJobDisplayName");
            }
            if (job != null) {
                String jobText = String.valueOf(job).toLowerCase(Locale.ROOT);
                if (jobText.contains("guard") || jobText.contains("ranger") || jobText.contains("knight") || jobText.contains("mercenary")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * An entity is a citizen by class name alone or when getCitizenData returns a non-null value.
     */
    public static boolean isMineColoniesCitizen(Entity entity) {
        if (entity == null) {
            return false;
        }
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        if (className.contains("entitycitizen")) {
            return true;
        }
        Object citizenData = invokeNoArgs(entity, "getCitizenData");
        return citizenData != null;
    }

    /**
     * Fallbacks used when the MineColonies night config cannot be read or holds a value of 0 or
     * less.
     */
    private static final int MC_DEFAULT_MIN_NIGHTS = 10;
    private static final int MC_DEFAULT_AVG_NIGHTS = 14;

    /**
     * Each call re-reads the config through reflection; no result is cached.
     */
    public static int getMinimumNightsBetweenRaidsFromMc() {
        int[] config = readMcNightConfig();
        return config != null ? config[0] : MC_DEFAULT_MIN_NIGHTS;
    }

    public static int getAverageNightsBetweenRaidsFromMc() {
        int[] config = readMcNightConfig();
        return config != null ? config[1] : MC_DEFAULT_AVG_NIGHTS;
    }

    /**
     * A configured value of 1 or more wins; 0 or negative defers to MineColonies.
     */
    public static int resolveMinimumNightsBetweenRaids() {
        int configured = CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.get();
        return configured >= 1 ? configured : getMinimumNightsBetweenRaidsFromMc();
    }

    public static int resolveAverageNightsBetweenRaids(int resolvedMinimum) {
        int configured = CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.get();
        int average = configured >= 1 ? configured : getAverageNightsBetweenRaidsFromMc();
        // The average is forced above the minimum, e.g. minimum 10 with average 8 becomes 11,
        // which keeps the divisor in shouldRaidThisNight positive.
        return Math.max(resolvedMinimum + 1, average);
    }

    /**
     * With minimum 10 and average 14, 9 nights gives false and 17 gives true, since it is above
     * 16. For 10 through 16 nights, each night compares the draw from m_188500_ with 1/(14-10) =
     * 0.25. Nights 15 and 16 therefore stay random even though they exceed the average.
     */
    public static boolean shouldRaidThisNight(int nightsSinceLastRaid, RandomSource random) {
        int minimum = resolveMinimumNightsBetweenRaids();
        int average = resolveAverageNightsBetweenRaids(minimum);

        if (nightsSinceLastRaid < minimum) {
            return false;
        }
        if (nightsSinceLastRaid > average + 2) {
            return true;
        }

        int divisor = average - minimum;
        if (divisor <= 0) {
            return true;
        }

        return random.m_188500_() < (1.0 / divisor);
    }

    /**
     * Returns {minimum, average} or null. Null comes when the class or config is missing, a getter
     * returns null, or either value is 0 or less; readConfigIntValue's -1 feeds that last case.
     */
    private static int[] readMcNightConfig() {
        try {
            Class<?> mineColoniesClass = Class.forName("com.minecolonies.core.MineColonies");
            Method getConfig = mineColoniesClass.getMethod("getConfig");
            Object config = getConfig.invoke(null);
            if (config == null) {
                return null;
            }

            Method getServer = config.getClass().getMethod("getServer");
            Object serverConfig = getServer.invoke(config);
            if (serverConfig == null) {
                return null;
            }

            int minimum = readConfigIntValue(serverConfig, "minimumNumberOfNightsBetweenRaids");
            int average = readConfigIntValue(serverConfig, "averageNumberOfNightsBetweenRaids");
            if (minimum <= 0 || average <= 0) {
                return null;
            }

            return new int[]{minimum, average};
        } catch (Exception e) {
            LOGGER.debug("Could not read MineColonies night raid config: {}", e.getMessage());
            return null;
        }
    }

    /**
     * The public field must hold an object with a no-arg get(). A missing field throws to
     * readMcNightConfig, while a null holder or a non-Integer value gives -1.
     */
    private static int readConfigIntValue(Object serverConfig, String fieldName) throws Exception {
        Field field = serverConfig.getClass().getField(fieldName);
        Object valueHolder = field.get(serverConfig);
        if (valueHolder == null) {
            return -1;
        }

        Method get = valueHolder.getClass().getMethod("get");
        Object value = get.invoke(valueHolder);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return -1;
    }

    /**
     * All failures become null, so "method absent" and "method returned null" look the same to
     * callers.
     */
    private static Object invokeNoArgs(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Reflective exceptions propagate so each public caller handles them in its own catch.
     */
    private static Object getClosestColony(Level level, BlockPos nearPos) throws Exception {
        Object colonyManager = getColonyManager(level);
        if (colonyManager == null) {
            return null;
        }

        Method getClosestColony = colonyManager.getClass().getMethod("getClosestColony", Level.class, BlockPos.class);
        return getClosestColony.invoke(colonyManager, level, nearPos);
    }

    /**
     * The direct lookup is heuristic and might call an unrelated method, so its result is accepted
     * only if its id matches. Otherwise every colony is scanned linearly.
     */
    private static Object getColonyById(Level level, int colonyId) throws Exception {
        Object colonyManager = getColonyManager(level);
        if (colonyManager == null) {
            return null;
        }

        Object direct = tryGetColonyByIdDirect(colonyManager, level, colonyId);
        if (isMatchingColonyId(direct, colonyId)) {
            return direct;
        }

        for (Object colony : getAllColonies(colonyManager, level)) {
            if (isMatchingColonyId(colony, colonyId)) {
                return colony;
            }
        }

        return null;
    }

    /**
     * Class.forName throws when MineColonies is not loaded, which callers turn into their
     * sentinel.
     */
    private static Object getColonyManager(Level level) throws Exception {
        Class<?> apiClass = Class.forName("com.minecolonies.api.IMinecoloniesAPI");
        Method getInstance = apiClass.getMethod("getInstance");
        Object api = getInstance.invoke(null);

        Method getColonyManager = apiClass.getMethod("getColonyManager");
        return getColonyManager.invoke(api);
    }

    /**
     * Invokes the first public method whose name contains "colony" and takes (int), (int, Level)
     * or (Level, int). getMethods has no defined order, so which match runs first is not fixed.
     * Its result is returned even when null, which ends the search; a throwing method is skipped.
     */
    private static Object tryGetColonyByIdDirect(Object colonyManager, Level level, int colonyId) {
        for (Method method : colonyManager.getClass().getMethods()) {
            if (!method.getName().toLowerCase(Locale.ROOT).contains("colony")) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            try {
                if (params.length == 1 && (params[0] == int.class || params[0] == Integer.class)) {
                    return method.invoke(colonyManager, colonyId);
                }
                if (params.length == 2) {
                    if ((params[0] == int.class || params[0] == Integer.class) && Level.class.isAssignableFrom(params[1])) {
                        return method.invoke(colonyManager, colonyId, level);
                    }
                    if (Level.class.isAssignableFrom(params[0]) && (params[1] == int.class || params[1] == Integer.class)) {
                        return method.invoke(colonyManager, level, colonyId);
                    }
                }
            } catch (Exception ignored) {
                // Continue checking other methods that may support direct ID lookup.
            }
        }
        return null;
    }

    /**
     * Matching "colon" covers both "colony" and "colonies" names. Only no-arg or single-Level
     * methods are called, and the first one giving a non-empty collection wins. Empty or failing
     * results keep the search going.
     */
    private static Collection<Object> getAllColonies(Object colonyManager, Level level) {
        for (Method method : colonyManager.getClass().getMethods()) {
            if (!method.getName().toLowerCase(Locale.ROOT).contains("colon")) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            try {
                Object result;
                if (params.length == 0) {
                    result = method.invoke(colonyManager);
                } else if (params.length == 1 && Level.class.isAssignableFrom(params[0])) {
                    result = method.invoke(colonyManager, level);
                } else {
                    continue;
                }

                Collection<Object> converted = convertToCollection(result);
                if (!converted.isEmpty()) {
                    return converted;
                }
            } catch (Exception ignored) {
                // Ignore and continue with next compatible method.
            }
        }
        return Collections.emptyList();
    }

    /**
     * Map values, collections and any other Iterable are copied into a new ArrayList. Anything
     * else, including null, becomes an empty list.
     */
    private static Collection<Object> convertToCollection(Object result) {
        if (result == null) {
            return Collections.emptyList();
        }
        if (result instanceof Map<?, ?> map) {
            return new ArrayList<>(map.values());
        }
        if (result instanceof Collection<?> collection) {
            return new ArrayList<>(collection);
        }
        if (result instanceof Iterable<?> iterable) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object value : iterable) {
                list.add(value);
            }
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * Tries getID(), then getId(), then a declared field named id. A non-Integer from either
     * method falls through to the next try, while getDeclaredField only sees fields of the runtime
     * class itself, not its superclasses.
     */
    private static boolean isMatchingColonyId(Object colony, int colonyId) {
        if (colony == null) {
            return false;
        }
        try {
            Method getId = colony.getClass().getMethod("getID");
            Object value = getId.invoke(colony);
            if (value instanceof Integer) {
                return (Integer) value == colonyId;
            }
        } catch (Exception ignored) {
            // Try other known shapes below.
        }
        try {
            Method getId = colony.getClass().getMethod("getId");
            Object value = getId.invoke(colony);
            if (value instanceof Integer) {
                return (Integer) value == colonyId;
            }
        } catch (Exception ignored) {
            // Try field-level fallback below.
        }
        try {
            Field idField = colony.getClass().getDeclaredField("id");
            idField.setAccessible(true);
            Object value = idField.get(colony);
            if (!(value instanceof Integer)) {
                return false;
            }
            return (Integer) value == colonyId;
        } catch (Exception ignored) {
            return false;
        }
    }
}
