package app.strings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.google.common.base.Splitter;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * Asks the servers of the server list how they are (ping): each connection is ticked here
 * until it closes, and a server that does not answer in the current protocol is asked the old way.
 */
public class ButtonList {
    private static final Logger LOGGER = LogManager.getLogger();
    // The old answer: fields separated by NUL characters.
    private static final Splitter SPLITTER = Splitter.on('\0').limit(6);
    private final List<NetworkManager> connections = Collections.synchronizedList(new ArrayList<NetworkManager>());

    public static Logger logger() {
        return LOGGER;
    }

    public static Splitter splitter() {
        return SPLITTER;
    }

    // Asks the server of the entry for its status; the answer and the time it took fill in the entry.
    // A server that closes without an answer is asked the old way (LoginPacketHandler).
    public void ping(SessionRecord entry) throws UnknownHostException {
        DnsStringDecoder address = DnsStringDecoder.parse(entry.userName);
        NetworkManager connection = NetworkManager.connectTcp(InetAddress.getByName(address.getAsciiHost()), address.getPort());
        this.connections.add(connection);
        connection.setVisitor(new LoginPacketHandler(this, entry, connection));
        connection.send(new HandshakePacket(47, address.getAsciiHost(), address.getPort(), ChannelState.STATUS));
        connection.send(new EmptyPacket());
    }

    // Asks the server of the entry the old way; the answer fills in the entry.
    public static void register(ButtonList owner, SessionRecord entry) {
        DnsStringDecoder address = DnsStringDecoder.parse(entry.userName);
        new Bootstrap().group((EventLoopGroup) NetworkManager.nioFactory.get())
                .handler(new ConnectionInitializer(owner, address, entry))
                .channel(NioSocketChannel.class)
                .connect(address.getAsciiHost(), address.getPort());
    }

    // Ticks the open connections and drops the closed ones.
    public void flush() {
        synchronized (this.connections) {
            Iterator<NetworkManager> iterator = this.connections.iterator();
            while (iterator.hasNext()) {
                NetworkManager connection = iterator.next();
                if (connection.isChannelOpen()) {
                    connection.tick();
                }
                else {
                    iterator.remove();
                    connection.handleClose();
                }
            }
        }
    }

    // Closes every connection.
    public void clear() {
        synchronized (this.connections) {
            Iterator<NetworkManager> iterator = this.connections.iterator();
            while (iterator.hasNext()) {
                NetworkManager connection = iterator.next();
                if (connection.isChannelOpen()) {
                    iterator.remove();
                    connection.disconnect(new TextMessage("Cancelled"));
                }
            }
        }
    }
}
