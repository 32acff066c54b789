/*
 * Configures each new Netty channel and installs a ConnectionHandler that shares this object's
 * server, session and owner. Failures to set an option are ignored, so transports without IP_TOS
 * or TCP_NODELAY still connect.
 */
package app.strings;

import io.netty.channel.Channel;
import io.netty.channel.ChannelException;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;

class ConnectionInitializer extends ChannelInitializer {

   final DnsStringDecoder server;
   final SessionRecord session;
   final ButtonList owner;
   private static boolean assertionsOff;


   protected void initChannel(Channel channel) {
         try {
            channel.config().setOption(ChannelOption.IP_TOS, 24);
         } catch (ChannelException ignored) {
         }

         try {
            // x ^ x is 0 and 0 & 255 is 0, so TCP_NODELAY is set to false.
            channel.config().setOption(ChannelOption.TCP_NODELAY, ((int)(1235356505L ^ 1235356505L) & 255) != 0);
         } catch (ChannelException ignored) {
         }

         channel.pipeline().addLast(new ChannelHandler[]{new ConnectionHandler(this)});
   }

   ConnectionInitializer(ButtonList owner, DnsStringDecoder server, SessionRecord entry) {
      super();
      this.owner=owner;
      this.server=server;
      this.session=entry;
   }
}
