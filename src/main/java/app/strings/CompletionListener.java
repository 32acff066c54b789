package app.strings;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/** Once the packet that announces compression has gone out, compresses the connection from then on. */
class CompletionListener implements ChannelFutureListener {
    private final LoginHandler handler;

    CompletionListener(LoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void operationComplete(ChannelFuture future) {
        this.handler.connection.setCompressionThreshold(LoginHandler.getSession(this.handler).getCompressionThreshold());
    }
}
