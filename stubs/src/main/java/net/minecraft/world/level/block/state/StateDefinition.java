// Stand-in for the host game: the states of a block, one for each combination of its properties' values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<S> states;

    public StateDefinition(List<S> states) { this.states = List.copyOf(states); }

    /** The first state, every property at its first value. */
    public S any() { return states.get(0); }

    public List<S> getPossibleStates() { return states; }
    public List<S> m_61056_() { return getPossibleStates(); }

    public static class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {}

        public Builder<O, S> add(Property<?>... added) {
            properties.addAll(Arrays.asList(added));
            return this;
        }

        public List<Property<?>> properties() { return properties; }
    }
}
