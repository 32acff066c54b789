package app.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource pack screen's two lists: the packs on offer (primary) and the packs in use
 * (secondary). A SortableWidget moves itself between them and within its list.
 */
public class ResourceListScreen extends Screen {
    private final List primaryEntries = new ArrayList();
    private final List secondaryEntries = new ArrayList();
    private boolean changed;

    // An entry is in use when the secondary list holds it.
    public boolean containsEntry(SortableWidget entry) {
        return this.secondaryEntries.contains(entry);
    }

    public List getEntriesFor(SortableWidget entry) {
        return this.containsEntry(entry) ? this.secondaryEntries : this.primaryEntries;
    }

    public List getPrimaryEntries() {
        return this.primaryEntries;
    }

    public List getSecondaryEntries() {
        return this.secondaryEntries;
    }

    // The order or choice of packs changed.
    public void markInitialized() {
        this.changed = true;
    }
}
