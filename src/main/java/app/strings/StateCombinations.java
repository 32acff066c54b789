/*
 * Builds every state of one block, once. The properties are sorted by name, and one state is made
 * for each assignment of their values. Each state then gets the table it uses to reach the others.
 * The first state made is the base state, and the many accessors below return that state, the
 * shared list or the block.
 */
package app.strings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * All the states of one block: one for each combination of the values of its properties, made once.
 */
public class StateCombinations {
    private final Block block;
    private final ImmutableList<Property3> properties;
    private final ImmutableList<BlockState> validStates;

    public StateCombinations(Block block, Property3... properties) {
        this.block = block;
        // The caller's array is cloned before sorting, so it is left unchanged. Sorting by name
        // gives the same state order whatever order the properties are passed in.
        Property3[] sorted = properties.clone();
        Arrays.sort(sorted, new Comparator<Property3>() {
            @Override
            public int compare(Property3 a, Property3 b) {
                return a.getName().compareTo(b.getName());
            }
        });
        this.properties = ImmutableList.copyOf(sorted);
        // The map is keyed by each full assignment of values and keeps insertion order; every
        // state receives this whole map in the second pass.
        Map<Map<Property3, Comparable>, BlockState> states = Maps.newLinkedHashMap();
        List<BlockState> list = Lists.newArrayList();
        for (Map<Property3, Comparable> values : combinations(this.properties)) {
            BlockState state = new BlockState(block, ImmutableMap.copyOf(values));
            states.put(values, state);
            list.add(state);
        }
        // This pass runs only after the loop above has made every state, because each state's
        // table is built from the complete map.
        for (BlockState state : list) {
            state.buildPropertyValueTable(states);
        }
        this.validStates = ImmutableList.copyOf(list);
    }

    /** Every assignment of values to the properties, in the order of their values, the last property varying fastest. */
    private static List<Map<Property3, Comparable>> combinations(List<Property3> properties) {
        List<Iterable> values = new ArrayList<Iterable>();
        for (Property3 property : properties) {
            values.add(property.getValues());
        }
        List<Map<Property3, Comparable>> result = new ArrayList<Map<Property3, Comparable>>();
        // The values were gathered in the sorted property order, so each combination's values line
        // up by position with properties. For example, two properties with 2 and 3 values give 6
        // combinations.
        for (Object combination : Zipper.zipAsLists(values)) {
            result.add(IterableZipper.zip(properties, (List) combination));
        }
        return result;
    }

    public ImmutableList<BlockState> getValidStates() {
        return this.validStates;
    }

    public ImmutableList<BlockState> getStates() {
        return this.validStates;
    }

    public BlockState getBaseState() {
        // The first combination takes the first value of every property.
        return this.validStates.get(0);
    }

    public BlockState base() {
        return this.getBaseState();
    }

    public BlockState getBase() {
        return this.getBaseState();
    }

    public BlockState getDefault() {
        return this.getBaseState();
    }

    public BlockState createDefault() {
        return this.getBaseState();
    }

    public BlockState builder() {
        return this.getBaseState();
    }

    public Block getBlock() {
        return this.block;
    }

    public Block getDefinition() {
        return this.block;
    }

    public Collection<Property3> getProperties() {
        return this.properties;
    }

    @Override
    public String toString() {
        List<String> names = Lists.newArrayList();
        for (Property3 property : this.properties) {
            names.add(property.getName());
        }
        return Block.registry.getByValue(this.block) + "" + names;
    }
}
