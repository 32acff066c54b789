package app.strings;

/**
 * Told when a background read or write of a resource has ended: the data, or the error that stopped it.
 */
public interface ResultListener {
    void onResult(String name, byte[] data, Throwable error);
}
