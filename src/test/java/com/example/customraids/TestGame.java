package com.example.customraids;

import com.example.customraids.config.DynamicRaidTypeManager;

import example.ExampleGame;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;

/**
 * The example's game, started once per test JVM (Surefire forks one per test class) in a fresh
 * folder under target/, so files written before the start are what the mod finds.
 */
public final class TestGame {
    /**
     * One folder per process id, so test JVMs running side by side never share files.
     */
    public static final Path DIR = Path.of("target", "games", Long.toString(ProcessHandle.current().pid()));
    private static ExampleGame game;
    private static boolean cleaned;

    private TestGame() {
    }

    public static Path configDir() {
        if (!cleaned) {
            try {
                if (Files.exists(DIR)) {
                    try (Stream<Path> files = Files.walk(DIR)) {
                        // Files are deleted deepest first, so each folder is already empty when
                        // its turn comes.
                        files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                    }
                }
                Files.createDirectories(DIR.resolve("config"));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            // The folder is wiped only once per JVM. Later calls keep what earlier tests wrote.
            cleaned = true;
        }
        return DIR.resolve("config");
    }

    public static ExampleGame game() {
        if (game == null) {
            // The config folder must exist and be empty before the game starts, since the mod
            // reads it on start.
            configDir();
            try {
                game = ExampleGame.start(DIR);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        return game;
    }

    /** Runs a command as the player typed it, and returns its result. */
    public static int run(String command) {
        return game().server.getCommands().performPrefixedCommand(game().player.createCommandSourceStack(), command);
    }

    public static String lastChat() {
        List<String> chat = game().player.getChat();
        // With no chat at all, this gives an empty string and does not throw.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    public static void tick(int count) {
        for (int i = 0; i < count; i++) {
            game().server.tickServer();
        }
    }

    /** Back to the default raid definitions, read from a new file. */
    public static void resetRaids() {
        try {
            // The file is deleted before the reload, so the reload finds no file and uses the
            // default raids.
            Files.deleteIfExists(configDir().resolve("mccustomraids-raids.json"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        DynamicRaidTypeManager.reload();
    }

    public static String raidFile() {
        try {
            return Files.readString(configDir().resolve("mccustomraids-raids.json"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Always rolls the given int (kept below its bound) and the given double. */
    public static RandomSource fixedRandom(int roll, double value) {
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                // Keeps a fixed roll inside [0, bound) for a positive bound. For example, a roll
                // of 5 with bound 3 gives 2.
                return Math.min(roll, bound - 1);
            }

            @Override
            public double m_188500_() {
                return value;
            }
        };
    }

    /** Living mobs of one entity type, e.g. "minecraft:zombie". */
    public static List<Mob> mobs(String entityId) {
        Object type = BuiltInRegistries.f_256780_.m_7745_(ResourceLocation.m_135820_(entityId));
        // The type is compared by identity with the registry entry, and only mobs pass.
        return game().level.getAllEntities().stream()
                .filter(e -> e.getType() == type && e.m_6084_() && e instanceof Mob)
                .map(Mob.class::cast).toList();
    }

    public static void killAll(String entityId) {
        for (Mob mob : mobs(entityId)) {
            mob.kill();
        }
    }
}
