package app.strings;

/** A resource store that tells a listener when it has reloaded. */
public interface ServerListener {
    void setHandler(ReloadListener listener);
}
