/*
 * Holds the four parts of a status reply in plain mutable fields. Each part is read and written
 * through its own getter and setter with no checks, so any part stays null until it is set.
 */
package app.strings;

/** What the server answers to a status request: its message, players, version and icon. */
public class ServerStatus {
    private Node favicon;
    private ProfilesPacket players;
    private VersionInfo version;
    private String description;

    public Node getFavicon() {
        return this.favicon;
    }

    public void setFavicon(Node favicon) {
        this.favicon = favicon;
    }

    public ProfilesPacket getPlayers() {
        return this.players;
    }

    public void setPlayers(ProfilesPacket players) {
        this.players = players;
    }

    public VersionInfo getVersion() {
        return this.version;
    }

    public void setVersion(VersionInfo version) {
        this.version = version;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Stores whatever it is given, null included.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
