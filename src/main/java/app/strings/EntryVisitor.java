package app.strings;

import java.util.Iterator;
import java.util.Set;

class EntryVisitor implements Visitor2 {

    EntryVisitor(ResolverFactory owner, Set entries) {
        
        this.owner = owner;
        this.entries = entries;
    }

    /**
     * Stores each identifier's sprite in the owner's map, replacing any earlier value; a nonzero
     * flag stops after the first entry.
     */
    @Override
    public void visit(TileMap2 mgr) {

        int i = Flags.nextFlag();
        Iterator entryItr = entries.iterator();
        
        while (entryItr.hasNext()) {
            ResourceIdentifier id = (ResourceIdentifier) entryItr.next();
            TileLayer pak = mgr.getLayer(id.toString());
            ResolverFactory.getMap(owner).put(id, pak);
            if (i != 0) {
                break;
            }
        }
    }

    final ResolverFactory owner;

    final Set entries;

}
