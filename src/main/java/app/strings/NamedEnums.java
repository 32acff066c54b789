/*
 * Builds enum-valued properties from an enum class. of keeps every constant, and ofFiltered keeps
 * the ones its predicate accepts. Both end in create, which puts the name and chosen values in a
 * new instance.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;

/** The name some files give to an enum-valued block property, {@link CustomType}. */
public class NamedEnums extends CustomType {
    protected NamedEnums(String name, Class type, Collection values) {
        super(name, type, values);
    }

    public static NamedEnums of(String name, Class type) {
        return ofFiltered(name, type, Predicates.alwaysTrue());
    }

    public static NamedEnums ofFiltered(String name, Class type, Predicate filter) {
        // The filtered collection passed on is a live view over a copied list of the constants.
        return create(name, type, Collections2.filter(Lists.newArrayList(type.getEnumConstants()), filter));
    }

    public static NamedEnums create(String name, Class type, Collection values) {
        return new NamedEnums(name, type, values);
    }
}
