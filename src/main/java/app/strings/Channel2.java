package app.strings;

/** The kinds of world that can be generated, found again by their names when read back. */
public enum Channel2 {
    PRIMARY("primary"),
    SECONDARY("secondary"),
    TERTIARY("tertiary"),
    QUATERNARY("quaternary"),
    QUINARY("quinary"),
    SENARY("senary"),
    SEPTENARY("septenary");

    private final String name;

    Channel2(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    // The number of the kind, and what it is called, as the crash report's world details show them.
    public int getVersion() {
        return this.ordinal();
    }

    public String getHost() {
        return this.name;
    }

    public static Channel2 byName(String name) {
        for (Channel2 type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
