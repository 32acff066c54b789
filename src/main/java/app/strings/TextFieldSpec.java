/*
 * Describes a text field element together with the predicate that filters its input.
 */
package app.strings;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

public class TextFieldSpec extends ElementSpec {
    private final Predicate filter;

    public TextFieldSpec(int elementId, String text, boolean enabled, Predicate filter) {
        super(elementId, text, enabled);
        // A null filter is replaced by one that accepts everything, so getFilter never returns
        // null.
        this.filter = (Predicate) Objects.firstNonNull(filter, Predicates.alwaysTrue());
    }

    public Predicate getFilter() {
        return filter;
    }
}
