package app.strings;

import io.netty.util.concurrent.GenericFutureListener;

import java.util.Collections;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A player's connection to the server while in play: it sends the packets meant for the player,
 * moves the player where the server puts it, keeps the connection alive and ends it.
 */
public class PlayerConnection implements TagVisitor, PacketHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    public final NetworkManager networkManager;
    private final Server server;
    public ServerPlayer player;
    private int ticks;
    private int keepAliveId;

    public PlayerConnection(Server server, NetworkManager networkManager, ServerPlayer player) {
        this.server = server;
        this.networkManager = networkManager;
        this.player = player;
        player.connection = this;
        networkManager.setVisitor(this);
    }

    // Every two seconds the client is asked to answer, so a dead connection times out.
    @Override
    public void tick() {
        if (++this.ticks % 40 == 0) {
            this.keepAliveId = (int) Server.currentTimeMillis();
            this.sendPacket(new KeepAlive(this.keepAliveId));
        }
    }

    public void sendPacket(Packet packet) {
        this.networkManager.send(packet);
    }

    public void send(Packet packet) {
        this.sendPacket(packet);
    }

    public void teleport(double x, double y, double z, float yaw, float pitch) {
        this.teleport(x, y, z, yaw, pitch, Collections.emptySet());
    }

    // Coordinates named in relativeFlags are offsets that the client adds to where it is.
    public void teleport(double x, double y, double z, float yaw, float pitch, Set relativeFlags) {
        if (relativeFlags.isEmpty()) {
            this.player.posX = x;
            this.player.posY = y;
            this.player.posZ = z;
            this.player.yaw = yaw;
            this.player.pitch = pitch;
        }
        this.sendPacket(new PlayerPositionLook(x, y, z, pitch, yaw, relativeFlags));
    }

    // Tells the client why, then closes the connection once that has gone out.
    public void disconnect(String reason) {
        TextMessage message = new TextMessage(reason);
        this.networkManager.sendPacketWithListener(new RefPacket(message), future -> this.networkManager.disconnect(message), new GenericFutureListener[0]);
        this.networkManager.stopReading();
    }

    @Override
    public void visit(Node reason) {
        LOGGER.info(this.player.getName() + " lost connection: " + reason);
    }
}
