package app.strings;

/**
 * An option read from a line of a source file: it knows the prefix that the line is written under,
 * writes its own line back and tells whether a line is its own.
 */
public abstract class LocatorBase extends CipherString {
    private final String prefix;
    private boolean modified;

    public LocatorBase(String name, String label, String value, String prefix) {
        super(name, label, value, new String[] { value }, value, prefix);
        this.prefix = prefix;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** The line that this option stands for in the source. */
    public abstract String describe();

    public abstract boolean matchesLine(String line);
}
