package app.strings;

import java.util.Locale;

/** Whether a block of this kind is joined at its side or not at all. */
public enum WireConnection implements Named {
    NONE,
    SIDE;

    @Override
    public String getName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
