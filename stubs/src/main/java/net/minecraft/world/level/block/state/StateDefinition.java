// Stand-in for Minecraft's StateDefinition (host API): a block's properties and one state per combination of their values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S any;

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        List<Map<Property<?>, Comparable<?>>> combinations = List.of(Map.of());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combination : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> values = new HashMap<>(combination);
                    values.put(property, value);
                    next.add(Map.copyOf(values));
                }
            }
            combinations = next;
        }
        for (Map<Property<?>, Comparable<?>> values : combinations) states.put(values, factory.apply(owner, values));
        any = states.get(combinations.get(0));
    }

    /** The first state: every property at its first value. */
    public S any() {
        return any;
    }

    /** The state with exactly these property values, or null when a value is not possible. */
    public S getState(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * This stub accepts any properties, duplicates included, whereas Minecraft's builder
         * rejects a property whose name was already added.
         */
        public Builder<O, S> add(Property<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
