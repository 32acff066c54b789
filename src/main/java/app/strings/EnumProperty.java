/*
 * Property over Direction values, built on CustomType with Direction.class and an allowed subset.
 * Every create overload leads to the protected constructor. The one-argument form uses an
 * always-true predicate, which keeps every Direction.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;

public class EnumProperty
extends CustomType {
    public static EnumProperty create(String string, Predicate<Direction> predicate) {
        // Filters a fresh list of all Direction values, so the filtered view has no outside owner.
        return EnumProperty.create(string, Collections2.filter(Lists.newArrayList(Direction.values()), predicate));
    }

    public static EnumProperty create(String string, Collection<Direction> collection) {
        return new EnumProperty(string, collection);
    }

    public static EnumProperty create(String string) {
        return EnumProperty.create(string, Predicates.alwaysTrue());
    }

    protected EnumProperty(String string, Collection<Direction> collection) {
        super(string, Direction.class, collection);
    }
}
