/*
 * A RegisteredScorer named after the given Unit, which it keeps privately.
 */
package app.strings;

public class WrappedEntry extends RegisteredScorer
{
    private final Unit entry;
    
    public WrappedEntry(final Unit entry) {
        super(entry.name);
        this.entry = entry;
    }
}
