/*
 * Binds listening endpoints, either NIO sockets or an in-process local channel, and drives the
 * connections they accept from the server's tick. Two synchronized lists hold the state. The
 * endpoints list is filled by bind and addLocalEndpoint and closed by close. The channels list is
 * reached elsewhere through getChannels and walked by tick, which drops closed connections and
 * turns a tick failure into a disconnect or, for an in-process client, a server crash.
 */
package app.strings;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.local.LocalAddress;
import io.netty.channel.local.LocalServerChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.GenericFutureListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The server's network side: the listening endpoints and the connections that they accepted. */
public class ServerContext2 {
    private static final Logger LOGGER = LogManager.getLogger();
    // The server's own event loops (over the network, and inside this process), made on first use.
    private static final class Loops {
        static final LazyValue NIO = new NioLoopGroupProvider();
        static final LazyValue LOCAL = new LocalLoopGroupProvider();
    }
    private final Server server;
    /**
     * close iterates while holding this list's own lock, as a synchronized list requires for safe
     * iteration.
     */
    private final List<ChannelFuture> endpoints = Collections.synchronizedList(new ArrayList<ChannelFuture>());
    private final List<NetworkManager> channels = Collections.synchronizedList(new ArrayList<NetworkManager>());

    public ServerContext2(Server server) {
        this.server = server;
    }

    public void bind(InetAddress address, int port) throws IOException {
        synchronized (this.endpoints) {
            // syncUninterruptibly waits for the bind and rethrows its failure, so a port already
            // in use fails this call itself.
            this.endpoints.add(new ServerBootstrap().channel(NioServerSocketChannel.class)
                    .childHandler(new PipelineInitializer2(this))
                    .group((EventLoopGroup) Loops.NIO.get())
                    .localAddress(address, port).bind().syncUninterruptibly());
        }
    }

    // Opens an endpoint inside this process for the client of a single-player world.
    public SocketAddress addLocalEndpoint() {
        ChannelFuture endpoint;
        synchronized (this.endpoints) {
            // LocalAddress.ANY lets Netty choose an in-process address. The address actually bound
            // is read back from the channel and returned for the client to connect to.
            endpoint = new ServerBootstrap().channel(LocalServerChannel.class)
                    .childHandler(new ChannelInitializerB(this))
                    .group((EventLoopGroup) Loops.LOCAL.get())
                    .localAddress(LocalAddress.ANY).bind().syncUninterruptibly();
            this.endpoints.add(endpoint);
        }
        return endpoint.channel().localAddress();
    }

    public void close() {
        synchronized (this.endpoints) {
            for (ChannelFuture endpoint : this.endpoints) {
                try {
                    // An interrupted wait is logged, and the loop still goes on to close the
                    // remaining endpoints.
                    endpoint.channel().close().sync();
                } catch (InterruptedException e) {
                    LOGGER.error("Stopped waiting while a channel closed");
                }
            }
        }
    }

    // Ticks each open connection and lets go of the closed ones.
    public void tick() {
        synchronized (this.channels) {
            Iterator<NetworkManager> iterator = this.channels.iterator();
            while (iterator.hasNext()) {
                NetworkManager manager = iterator.next();
                // A manager with no channel yet stays in the list, untouched, until a later tick.
                if (manager.hasNoChannel()) {
                    continue;
                }
                if (!manager.isChannelOpen()) {
                    // Removing through the iterator avoids a ConcurrentModificationException.
                    // Since the connection leaves the list, handleClose runs for it only once.
                    iterator.remove();
                    manager.handleClose();
                    continue;
                }
                try {
                    manager.tick();
                } catch (Exception e) {
                    // The client of this process can't be sent away: its failure is the server's crash.
                    if (manager.isLocal()) {
                        CrashReport report = CrashReport.create(e, "Ticking an in-process connection");
                        report.addSection("Ticking connection").add("Connection", new ToStringCallable(this, manager));
                        // The exception escapes tick and reaches the catch in Server.run, which
                        // uses its payload as the crash report.
                        throw new PayloadException(report);
                    }
                    LOGGER.warn("Failed to handle packet for " + manager.getRemoteAddress(), e);
                    TextMessage message = new TextMessage("Internal server error");
                    manager.sendPacketWithListener(new RefPacket(message), new OperationListener(this, manager, message), new GenericFutureListener[0]);
                    // The remote client is told why and is no longer read. It stays in the list
                    // until a later tick finds its channel closed and removes it.
                    manager.stopReading();
                }
            }
        }
    }

    static List getChannels(ServerContext2 context) {
        return context.channels;
    }

    static Server getServerContext(ServerContext2 context) {
        return context.server;
    }
}
