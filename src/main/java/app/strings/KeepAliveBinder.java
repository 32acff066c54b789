/*
 * Handles a handshake by moving the connection to the state the packet names and handing later
 * packets to a login handler; packets visited as a plain Node are ignored.
 */
package app.strings;

public class KeepAliveBinder implements PacketVisitor {
    private final NetworkManager target;
    public static boolean assertionsDisabled;
    private final Server context;

    @Override
    public void visit(Node packet) {
        // ignore
    }

    public KeepAliveBinder(Server context, NetworkManager target) {
        this.context = context;
        this.target = target;
    }

    @Override
    public void visit(HandshakePacket packet) {
        target.setState(packet.getNextState());
        // The login handler gets the same server and connection this binder holds.
        target.setVisitor(new LoginHandler(context, target));
    }
}
