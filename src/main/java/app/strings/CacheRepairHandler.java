package app.strings;

/**
 * Listens to resource reloads and has GraphicsUtil bring the client's texture-dependent caches up
 * to date with the new resources.
 */
public class CacheRepairHandler implements ReloadListener {

    @Override
    public void onReload(ContentProvider provider) {
        GraphicsUtil.initialize(provider);
    }
}
