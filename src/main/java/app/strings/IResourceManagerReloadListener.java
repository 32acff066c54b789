package app.strings;

/**
 * Told each time the resource manager reloads its packs, so it can drop what it read before.
 */
public interface IResourceManagerReloadListener {
    void onReload(Application manager);
}
