// Stand-in for Forge 47's net.minecraftforge.common.ForgeConfigSpec: the config values and their TOML file, through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import java.util.function.Supplier;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForgeConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger("ForgeConfigSpec");
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config = CommentedConfig.inMemory(); // the defaults until a file is loaded

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> v.spec = this);
        correct(config);
    }

    /** Takes a config as this spec's data: invalid or missing values are corrected to their defaults (and saved). */
    public synchronized void setConfig(CommentedConfig newConfig) {
        int fixed = correct(newConfig);
        config = newConfig;
        if (fixed > 0) save();
    }

    /** Host: reads the TOML file (written with defaults when missing), corrects invalid values to defaults, saves if corrected. */
    public synchronized void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean existed = Files.exists(file);
        CommentedFileConfig fileConfig = CommentedFileConfig.builder(file).sync().preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE).build();
        try {
            fileConfig.load();
        } catch (ParsingException e) {
            LOGGER.warn("Config file {} could not be read ({}); resetting it to defaults", file, e.getMessage());
            fileConfig.clear();
            existed = false;
        }
        int fixed = correct(fileConfig);
        config = fileConfig;
        if (fixed > 0 || !existed) fileConfig.save();
    }

    /** Host: re-reads the loaded file into the values. */
    public synchronized void reload() {
        if (config instanceof FileConfig fc) load(fc.getNioPath());
    }

    public synchronized boolean isLoaded() {
        return config instanceof FileConfig;
    }

    public synchronized void save() {
        if (config instanceof FileConfig fc) fc.save();
        else LOGGER.debug("Config not loaded from a file yet; nothing to save");
    }

    synchronized Object read(List<String> path) {
        return config.get(path);
    }

    synchronized void write(List<String> path, Object value) {
        config.set(path, value);
    }

    private int correct(CommentedConfig cfg) {
        int count = 0;
        // Keys the file holds that no value defines are left in place here; Forge's correction
        // removes them.
        for (ConfigValue<?> v : values) {
            Object raw = cfg.get(v.path);
            Object ok = v.accept(raw);
            if (ok == null) {
                if (raw != null) LOGGER.warn("Config value {} was {}, not valid; corrected to its default {}", String.join(".", v.path), raw, v.defaultValue);
                cfg.set(v.path, v.defaultValue);
                count++;
            } else if (!ok.equals(raw)) {
                cfg.set(v.path, ok);
                count++;
            }
            count += comment(cfg, v.path, v.fullComment());
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) count += comment(cfg, e.getKey(), e.getValue());
        return count;
    }

    private static int comment(CommentedConfig cfg, List<String> path, String comment) {
        if (comment.isEmpty() || comment.equals(cfg.getComment(path))) return 0;
        cfg.setComment(path, comment);
        return 1;
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        String comment = "";
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() { return (T) spec.read(path); }

        public T getDefault() { return defaultValue; }

        /** Changes the value; like Forge 47's config file (built with autosave), a loaded file is written at once. */
        public void set(T value) {
            spec.write(path, value);
            spec.save();
        }

        /** The valid value for what the file holds, or null when it is invalid. */
        Object accept(Object raw) {
            return raw != null && defaultValue.getClass().isInstance(raw) ? raw : null;
        }

        String fullComment() { return comment; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object accept(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return null;
            long v = ((Number) raw).longValue();
            // Out-of-range numbers fall back to the default here, whereas Forge clamps them to the
            // nearest bound; e.g. 15 with range 0 ~ 10 becomes the default, not 10.
            return v >= min && v <= max ? Integer.valueOf((int) v) : null;
        }

        @Override
        String fullComment() { return (comment.isEmpty() ? "" : comment + "\n") + "Range: " + min + " ~ " + max; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object accept(Object raw) {
            if (!(raw instanceof Number n)) return null;
            double v = n.doubleValue();
            // As with ints, a double out of range takes the default here, where Forge clamps it to
            // min or max.
            return v >= min && v <= max ? Double.valueOf(v) : null;
        }

        @Override
        String fullComment() { return (comment.isEmpty() ? "" : comment + "\n") + "Range: " + min + " ~ " + max; }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (pendingComment != null) sectionComments.put(List.copyOf(currentPath), pendingComment);
            pendingComment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (pendingComment != null) value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Config builder not popped back to the root: " + currentPath);
            return new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T built = consumer.apply(this);
            return Pair.of(built, build());
        }
    }
}
