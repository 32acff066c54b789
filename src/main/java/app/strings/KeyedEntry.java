/*
 * A Unit named by joining name and logicName that keeps its source Item. When Item.idOf(source) is
 * nonzero, the constructor also stores this entry's getEntry() result in RegisteredScorer.registry
 * under name followed by that id.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class KeyedEntry extends Unit
{
    private final Item source;
    /**
     * Computed once when the class initializes, from Bootstrap3 and this class's own Class object.
     */
    private static final long seed;
    
    public Item getSource() {
        return this.source;
    }
    
    public KeyedEntry(final String name, final String logicName, final Node message, final Item source) {
        super(name + logicName, message);
        this.source = source;
        final int id;
        // If idOf returns 0, nothing is registered.
        if ((id = Item.idOf(source)) != 0) {
            RegisteredScorer.registry.put(name + id, this.getEntry());
        }
    }
    
    static {
        seed = Bootstrap3.create(0xc7bd45f1b73507e6L, 0x6c6d576784fd4da9L, MethodHandles.lookup().lookupClass()).scale(0x23bbc013475dL);
    }
}
