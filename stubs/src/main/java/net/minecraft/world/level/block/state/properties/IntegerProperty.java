// Stand-in for the host game: a whole-number property of a block state.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public final class IntegerProperty extends Property<Integer> {
    private IntegerProperty(String name, List<Integer> values) { super(name, values); }

    public static IntegerProperty create(String name, int min, int max) {
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) values.add(i);
        return new IntegerProperty(name, values);
    }
}
