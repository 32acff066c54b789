package app.strings;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

class LoginHandler$1 implements ChannelFutureListener {

    @Override
    public void operationComplete(ChannelFuture future) throws Exception {
        this.onComplete(future);
    }

    public void onComplete(ChannelFuture chainedfuture) {
        // Once the packet that announces compression has gone out, the connection compresses from then on.
        handler.connection.setCompressionThreshold(LoginHandler.getSession(handler).getCompressionThreshold());
    }

    LoginHandler$1(LoginHandler loginhandler) {
        this.handler = loginhandler;
    }

    final LoginHandler handler;
}
