package app.strings;

final class GraphicsReloadListener implements IResourceManagerReloadListener {

    @Override
    public void onReload(Application application) {
        GraphicsUtil.initialize((ContentProvider) application);
    }

    public static boolean assertionsDisabled;

}
