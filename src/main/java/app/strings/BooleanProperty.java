/*
 * Boolean-valued property built on EncryptedIdentity. The constructor passes the name and
 * Boolean.class up and fixes the allowed values to true and false, and format writes a value with
 * toString.
 */
package app.strings;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;

public class BooleanProperty
extends EncryptedIdentity<Boolean> {
    private final ImmutableSet<Boolean> values;

    /**
     * bl must not be null, since calling toString on null throws NullPointerException.
     */
    public String format(Boolean bl) {
        return bl.toString();
    }

    public static BooleanProperty create(String string) {
        return new BooleanProperty(string);
    }

    @Override
    public Collection<Boolean> getValues() {
        return this.values;
    }

    protected BooleanProperty(String string) {
        super(string, Boolean.class);
        this.values = ImmutableSet.of(true, false);
    }
}
