/*
 * Netty channel factory that builds blocking OIO socket channels. Each one wraps a new Socket
 * created from the stored Proxy, so its connection goes through that proxy.
 */
package app.strings;

import io.netty.bootstrap.ChannelFactory;
import io.netty.channel.Channel;
import io.netty.channel.socket.oio.OioSocketChannel;

import java.net.Proxy;
import java.net.Socket;

public class ProxyChannelFactory implements ChannelFactory
{
    private final Proxy proxy;

    public ProxyChannelFactory(final Proxy proxy) {
        this.proxy = proxy;
    }

    public Proxy getProxy() {
        return this.proxy;
    }

    public io.netty.channel.Channel newChannel() {
        // Delegates to newOioChannel; the cast only widens the type.
        return (Channel)newOioChannel();
    }

    public OioSocketChannel newOioChannel() {
        return new OioSocketChannel(new Socket(this.proxy));
    }
}
