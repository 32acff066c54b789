// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch;

// The service is never reached, so it never initialises.
public class Core {
    private static Core instance;

    public Core(StandardCoreAPI api) {
        instance = this;
    }

    public static Core getInstance() {
        return instance;
    }

    public ErrorCode initialize(String clientId, String dllPath) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode setTraceLevel(MessageLevel level) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode shutdown() {
        return ErrorCode.TTV_EC_SUCCESS;
    }
}
