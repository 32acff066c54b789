/*
 * A Unit whose register() first runs Unit's own registration, then appends this entry to
 * Registry.blockEntries and returns itself for chaining.
 */
package app.strings;

public class RegisteredEntry extends Unit
{
    public RegisteredEntry(final String name, final Node message) {
        super(name, message);
    }
    
    public RegisteredEntry(final String name, final Node message, final IdNamer namer) {
        super(name, message, namer);
    }
    
    @Override
    public Unit register() {
        super.register();
        Registry.blockEntries.add(this);
        return this;
    }
}
