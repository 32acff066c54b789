/*
 * Declares lookup over named resource groups: the set of names, listing the identifiers under a
 * location, and opening the source behind one.
 */
package app.strings;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface Application
{

    public abstract Set getNames();

    public abstract List listEntries(ResourceIdentifier location) throws IOException;

    public abstract ResourceSource2 openEntryFor(ResourceIdentifier resourcelocation) throws IOException;
}
