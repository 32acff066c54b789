package app.strings;

import java.util.Locale;

/** How a comparing block treats its side input: passes the back signal on, or subtracts the side from it. */
public enum Connection implements Named {
    DIRECT,
    SUBTRACT;

    @Override
    public String getName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
