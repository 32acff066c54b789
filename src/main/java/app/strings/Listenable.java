/*
 * Extends that lookup so the item list and a single reload handler can be supplied from outside.
 */
package app.strings;

import java.util.List;

public interface Listenable extends Application
{

    public abstract void setItems(List list);

    public abstract void setHandler(ReloadListener iresourcemanagerreloadlistener);

    public static final boolean $assertionsDisabled$ = false;
}
