/*
 * Reacts to each content reload by passing the provider to GraphicsUtil.initialize.
 */
package app.strings;

final class GraphicsReloadListener implements ReloadListener {

    @Override
    public void onReload(ContentProvider application) {
        GraphicsUtil.initialize(application);
    }

    public static boolean assertionsDisabled;

}
