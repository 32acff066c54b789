/*
 * Keeps the peers heard over multicast, one per host:port endpoint. ListenerThread calls
 * registerPeer per datagram: an unseen endpoint appends a ChildDefinition and sets running, a
 * known one only refreshes its timestamp. Every method synchronizes on the registry.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

public class PeerRegistry {

    private List peers = Lists.newArrayList();

    boolean running;

    public synchronized void registerPeer(String payload, InetAddress address) {
        String name = HeartbeatSender.extractValue(payload);
        String port = HeartbeatSender.extractNested(payload);
        // Payloads without a port part are dropped, creating or refreshing nothing.
        if (port == null) {
            return;
        }

        String endpoint = address.getHostAddress() + ":" + port;
        boolean found = false;
        for (Object entry : peers) {
            ChildDefinition peer = (ChildDefinition) entry;
            if (peer.getEndpoint().equals(endpoint)) {
                peer.refresh();
                found = true;
                break;
            }
        }

        // the flag is only raised when a new peer shows up
        if (!found) {
            peers.add(new ChildDefinition(name, endpoint));
            running = true;
        }
    }

    public synchronized List getPeers() {
        // The view is read-only but live, so later registrations show through it.
        return Collections.unmodifiableList(peers);
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
