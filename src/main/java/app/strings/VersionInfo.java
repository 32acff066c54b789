package app.strings;

/**
 * The version that a server reports in its status: its name and its protocol number.
 */
public class VersionInfo {
    private final String name;
    private final int protocol;

    public VersionInfo(String name, int protocol) {
        this.name = name;
        this.protocol = protocol;
    }

    public String getName() {
        return this.name;
    }

    public int getProtocol() {
        return this.protocol;
    }
}
