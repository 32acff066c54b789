/*
 * Declares one callback, onReload, that is handed a ContentProvider.
 */
package app.strings;

public interface ReloadListener
{
    void onReload(ContentProvider provider);
}
