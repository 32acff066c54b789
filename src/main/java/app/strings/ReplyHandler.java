/*
 * Answers status requests on a connection: an empty packet gets the server settings back as a JSON
 * packet, and a long packet gets its value sent back unchanged.
 */
package app.strings;

public class ReplyHandler implements ValueVisitor {

    public static boolean assertionsDisabled;
    
    private final Server session;
    private final NetworkManager networkmanager;

    public ReplyHandler(Server session, NetworkManager networkmanager) {
        this.session = session;
        this.networkmanager = networkmanager;
    }
    
    @Override
    public void visit(Node packet) {
    }

    @Override
    public void visit(EmptyPacket packet) {
        networkmanager.send(new JsonPacket(session.getSettings()));
    }

    @Override
    public void visit(LongPacket packet) {
        networkmanager.send(new LongValuePacket(packet.getValue()));
    }
}
