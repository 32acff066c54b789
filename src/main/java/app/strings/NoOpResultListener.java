/*
 * Listener whose onResult ignores the name, data and error it receives.
 */
package app.strings;

final class NoOpResultListener implements ResultListener {
    public static boolean assertionsDisabled;

    @Override
    public void onResult(String name, byte[] data, Throwable error) {
    }
}
