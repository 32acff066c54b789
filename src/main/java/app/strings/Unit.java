package app.strings;

import java.util.Locale;

/** A statistic that players accumulate: its id, its display name, and how its value is shown. */
public class Unit {
    // A count of game ticks, shown in the largest unit that fits.
    public static final IdNamer ticks = value -> {
        double seconds = value / 20.0D;
        double minutes = seconds / 60.0D;
        double hours = minutes / 60.0D;
        double days = hours / 24.0D;
        if (days > 0.5D) {
            return String.format(Locale.ROOT, "%.2f d", days);
        } else if (hours > 0.5D) {
            return String.format(Locale.ROOT, "%.2f h", hours);
        } else if (minutes > 0.5D) {
            return String.format(Locale.ROOT, "%.2f m", minutes);
        }
        return seconds + " s";
    };
    // A value kept in thousandths.
    public static final IdNamer millis = value -> String.format(Locale.ROOT, "%.3f", value / 1000.0D);
    // A value kept in tenths.
    public static final IdNamer decimalTenths = value -> String.format(Locale.ROOT, "%.1f", value / 10.0D);
    private static final IdNamer plain = value -> String.format(Locale.ROOT, "%,d", value);

    public final String name;
    private final Node message;
    private final IdNamer namer;
    private final RegisteredScorer criteria;
    private Class type;
    private boolean independent;

    public Unit(String name, Node message, IdNamer namer) {
        this.name = name;
        this.message = message;
        this.namer = namer;
        this.criteria = new WrappedEntry(this);
    }

    public Unit(String name, Node message) {
        this(name, message, plain);
    }

    // Marks the statistic as one that is kept apart from the per-item lists.
    public Unit enable() {
        this.independent = true;
        return this;
    }

    // The class of the progress that the statistic keeps (read back from the stats file by it).
    public Unit withType(Class type) {
        this.type = type;
        return this;
    }

    public Unit register() {
        if (Registry.entriesByName.containsKey(this.name)) {
            throw new RuntimeException("Two stats, \"" + ((Unit) Registry.entriesByName.get(this.name)).message + "\" and \"" + this.message + "\", share the id " + this.name);
        }
        Registry.pendingEntries.add(this);
        Registry.entriesByName.put(this.name, this);
        return this;
    }

    public boolean isPersistent() {
        return false;
    }

    public String decorate(int value) {
        return this.namer.nameOf(value);
    }

    public Node derive() {
        return this.message;
    }

    public String describe() {
        return this.name;
    }

    public RegisteredScorer getCriteria() {
        return this.criteria;
    }

    public RegisteredScorer getEntry() {
        return this.criteria;
    }

    public Class getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && this.getClass() == o.getClass() && this.name.equals(((Unit) o).name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        return "Stat{id=" + this.name + ", nameId=" + this.message + ", awardLocallyOnly=" + this.independent + "}";
    }
}
