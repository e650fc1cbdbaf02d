// Stand-in for NeoForge's ModConfigSpec (host API): only the members the mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

/** A built config spec. Its values live in memory: each holds its default until set. */
public final class ModConfigSpec {

    private ModConfigSpec() {
    }

    /** Defines values under the current section path. */
    public static final class Builder {
        private final List<String> path = new ArrayList<>();

        /** Comments only annotate a config file, which this stand-in does not write. */
        public Builder comment(String comment) {
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(pathTo(name), defaultValue);
        }

        /** The range bounds what a config file may hold; the stand-in reads no file. */
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return new DoubleValue(pathTo(name), defaultValue);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }

        private List<String> pathTo(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }
    }

    /** One option: its path and current value. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
