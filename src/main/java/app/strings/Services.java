package app.strings;

import com.google.common.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The client's central lookup: the settings of the modules, the event bus they listen on, the saved
 * resources and the modules themselves. One instance, read as Registry, instance or registry.
 */
public class Services {
    public static final Services instance = new Services();
    public static final Services Registry = instance;
    public static final Services registry = instance;
    public static boolean ignored;

    private final ModuleList settings = new ModuleList();
    private final EventBus eventBus = new EventBus();
    private final Resources resources = new Resources();
    private ItemSorter modules;
    private SyncSession session;

    public static Services getInstance() {
        return instance;
    }

    public ModuleList getSettings() {
        return this.settings;
    }

    public ModuleList get() {
        return this.settings;
    }

    public ModuleList getModuleList() {
        return this.settings;
    }

    /** The settings that the given module registered. */
    public List getSettings(Object owner) {
        return this.settings.findAllByTarget(owner);
    }

    public EventBus getEventBus() {
        return this.eventBus;
    }

    public EventBus getBus() {
        return this.eventBus;
    }

    public Resources getResources() {
        return this.resources;
    }

    /** The modules are built on first use, once the settings and the bus they register with stand. */
    public ItemSorter getItemSorter() {
        if (this.modules == null) {
            this.modules = new ItemSorter();
            // The modules' saved state is read once they stand.
            for (Resource resource : this.resources.getAll()) {
                resource.interact(this.getSession());
            }
        }
        return this.modules;
    }

    public ItemSorter getRegistry() {
        return getItemSorter();
    }

    /** Where the resources keep their files: a folder in the game folder. */
    public SyncSession getSession() {
        if (this.session == null) {
            GameClient client = GameClient.getInstance();
            this.session = new SyncSession(new File(client == null ? new File(".") : client.gameDir, "modules"));
        }
        return this.session;
    }

    public ItemSorter getModuleManager() {
        return getItemSorter();
    }

    public ItemSorter getComponents() {
        return getItemSorter();
    }

    // Nothing holds a version or build tag for the client; the name is its build info.
    public String getName() {
        return Config.buildInfo;
    }

    public String getVersion() {
        return "";
    }

    public String getBuildTag() {
        return "";
    }

    /** The module state kept in files of its own, saved again when a module's mode changes. */
    public static class Resources {
        private final List<Resource> all = new ArrayList<>();

        Resources() {
            this.all.add(new CounterUploader());
            this.all.add(new FlagStore());
        }

        public List<Resource> getAll() {
            return this.all;
        }
    }
}
