/*
 * Holds a block and an immutable map from each property to its value. Once the owning combinations
 * exist, buildPropertyValueTable must run once on each state. It gives the state a table of its
 * neighbours, one property changed at a time, so withProperty and the cycling methods only look up
 * existing states and never make new ones. Equality is identity and the hash comes from the
 * property map, so each combination must exist as exactly one instance.
 */
package app.strings;

import com.google.common.base.Objects;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Maps;
import com.google.common.collect.Table.Cell;

import java.util.Collection;
import java.util.Map;

/**
 * One state of a block: a value for each of its properties. The states of a block are made once by
 * its StateCombinations; changing a property hands back the neighbouring state from that set.
 */
public class BlockState extends AbstractTable {
    private final Block block;
    private final ImmutableMap<Property3, Comparable> properties;
    /**
     * Null until buildPropertyValueTable runs, so changing a value to a different one is only
     * possible after that call.
     */
    private ImmutableTable<Property3, Comparable, BlockState> propertyValueTable;

    BlockState(Block block, ImmutableMap<Property3, Comparable> properties) {
        this.block = block;
        this.properties = properties;
    }

    public Block getBlock() {
        return this.block;
    }

    /** The block, under the names that some callers give it. */
    public Block getTagHandler() {
        return this.block;
    }

    public Block getInfo() {
        return this.block;
    }

    public Block getState() {
        return this.block;
    }

    @Override
    public Block getFactory() {
        return (Block) this.block;
    }

    public Modifier getMaterial() {
        return this.block.getMaterial();
    }

    @Override
    public Collection values() {
        return this.properties.keySet();
    }

    public Collection<Property3> getPropertyNames() {
        return this.properties.keySet();
    }

    @Override
    public ImmutableMap toMap() {
        return this.properties;
    }

    public ImmutableMap<Property3, Comparable> getProperties() {
        return this.properties;
    }

    @Override
    public Comparable getValue(Property3 property) {
        if (!this.properties.containsKey(property)) {
            throw new IllegalArgumentException("No property " + property + " to read in " + this.block.getBlockState());
        }
        // An unknown property throws IllegalArgumentException; the stored value is then cast to
        // the property's declared type.
        return (Comparable) property.getType().cast(this.properties.get(property));
    }

    public Comparable getProperty(Property3 property) {
        return this.getValue(property);
    }

    public BlockState put(Property3 property, Comparable value) {
        return this.withProperty(property, value);
    }

    @Override
    public BlockState withRow(Property3 property) {
        return (BlockState) super.withRow(property);
    }

    public BlockState withProperty(Property3 property, Comparable value) {
        if (!this.properties.containsKey(property)) {
            throw new IllegalArgumentException("No property " + property + " to change in " + this.block.getBlockState());
        }
        if (!property.getValues().contains(value)) {
            throw new IllegalArgumentException("Property " + property + " of block " + Block.registry.getByValue(this.block) + " does not take the value " + value);
        }
        // The current value is compared by reference: the same instance returns this. Any other
        // value is looked up in the table. For example, a boolean property holding false and asked
        // for true yields the state that differs only in that property.
        return this.properties.get(property) == value ? this : this.propertyValueTable.get(property, value);
    }

    public BlockState with(Property3 property, Comparable value) {
        return this.withProperty(property, value);
    }

    public BlockState withValue(Property3 property, Comparable value) {
        return this.withProperty(property, value);
    }

    public BlockState cycleProperty(Property3 property) {
        return this.withRow(property);
    }

    public BlockState cycle(Property3 property) {
        return this.cycleProperty(property);
    }

    @Override
    public ImmutableTable createTable() {
        return this.propertyValueTable;
    }

    /** Links this state to the states that differ from it in one property. */
    void buildPropertyValueTable(Map<Map<Property3, Comparable>, BlockState> states) {
        // A second call throws, so each state's table is built exactly once.
        if (this.propertyValueTable != null) {
            throw new IllegalStateException();
        }
        HashBasedTable<Property3, Comparable, BlockState> table = HashBasedTable.create();
        for (Property3 property : this.properties.keySet()) {
            for (Object value : property.getValues()) {
                // The current value is skipped, so a property with four values contributes three
                // cells for this state.
                if (value != this.properties.get(property)) {
                    // The key is a full copy of this state's map with one value swapped. It finds
                    // its state because a HashMap equals any map with the same entries.
                    Map<Property3, Comparable> key = Maps.newHashMap(this.properties);
                    key.put(property, (Comparable) value);
                    table.put(property, (Comparable) value, states.get(key));
                }
            }
        }
        this.propertyValueTable = ImmutableTable.copyOf(table);
    }

    @Override
    public boolean equals(Object o) {
        // Identity is enough because every combination exists once. Hashing by properties stays
        // consistent, since equal objects are always the same object.
        return this == o;
    }

    @Override
    public int hashCode() {
        return this.properties.hashCode();
    }
}
