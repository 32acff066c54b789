package app.strings;

import java.util.List;

public interface Listenable extends Application
{

    public abstract void setItems(List list);

    public abstract void setHandler(IResourceManagerReloadListener iresourcemanagerreloadlistener);

    public static final boolean $assertionsDisabled$ = false;
}
