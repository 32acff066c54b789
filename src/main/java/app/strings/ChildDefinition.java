/*
 * Records one discovered peer: its name, its host:port endpoint, and when it was last seen, set at
 * construction and again by refresh() from GameClient.currentTime().
 */
package app.strings;

public class ChildDefinition {

    private String endpoint;
    private String name;
    private long lastSeen;

    public void refresh() {
        this.lastSeen = GameClient.currentTime();
    }

    public String getName() {
        return name;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public ChildDefinition(String name, String endpoint) {
        this.name = name;
        this.endpoint = endpoint;
        this.lastSeen = GameClient.currentTime();
    }
}
