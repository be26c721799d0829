// Stand-in for the Forge loader, which can't be had here: a config spec whose values live in a
// TOML file, read and written by the night-config package.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.util.Mth;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForgeConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger();

    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads each value from the file; a missing or mistyped value takes its default, and a number
     * out of range its nearest bound.
     * The file is written, with every comment, when it was absent or a value was corrected.
     */
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        // Tables read from a file keep its order, so a value set later leaves the layout as it was.
        Config.setInsertionOrderPreserved(true);
        boolean changed = Files.notExists(path);
        CommentedFileConfig source = CommentedFileConfig.builder(path, TomlFormat.instance()).build();
        if (!changed) {
            try {
                source.load();
            } catch (ParsingException ex) {
                LOGGER.warn("Config file {} could not be read, using defaults: {}", path.getFileName(), ex.getMessage());
                changed = true;
            }
        }
        // Values are copied into a fresh config in the spec's order, so a save keeps that order.
        CommentedFileConfig fresh = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        for (ConfigValue<?> value : values) {
            changed |= !value.read(source, fresh);
            fresh.setComment(value.path, value.comment);
        }
        if (changed) {
            fresh.save();
        }
        // As Forge's, the file config saves itself on every set.
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().autosave().build();
        file.load();
    }

    /** Writes the current values to the file. */
    public void save() {
        if (file != null) {
            file.save();
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, takeComment() + "\nRange: " + min + " ~ " + max, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, takeComment() + "\nRange: " + min + " ~ " + max, min, max));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new ArrayList<>(values));
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        private String takeComment() {
            String taken = comment;
            comment = "";
            return taken;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> reader;
        private ForgeConfigSpec spec;
        private T value;

        /** The reader gives the file's raw value as T within its range, or null when it is mistyped. */
        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T newValue) {
            value = newValue;
            if (spec != null && spec.file != null) {
                spec.file.set(path, newValue);
            }
        }

        /** Returns false when the file's value was corrected. */
        private boolean read(CommentedFileConfig source, CommentedFileConfig file) {
            Object raw = source.get(path);
            T read = reader.apply(raw);
            value = read != null ? read : defaultValue;
            file.set(path, value);
            return value.equals(raw);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment,
                    raw -> raw instanceof Integer i ? Mth.m_14045_(i, min, max) : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment,
                    raw -> raw instanceof Number n ? Mth.m_14008_(n.doubleValue(), min, max) : null);
        }
    }
}
