/*
 * Runs one packet write on the owner's channel: when current and expected differ, it first sets
 * the owner's state to current, then calls writeAndFlush with the message. Caller listeners, if
 * any, are attached to the returned future, and FIRE_EXCEPTION_ON_FAILURE is added after them so
 * that a failed write is fired into the channel pipeline as an exception.
 */
package app.strings;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.GenericFutureListener;

import java.lang.invoke.MethodHandles;

class ChannelWriteTask implements Runnable {
  private static final long key = Bootstrap3.of(0x6a08f0486c9a710bL, 0x3b6ddf404a06dda8L,
      MethodHandles.lookup().lookupClass()).derive(0x70b9734fa947L);

  final NetworkManager owner;
  final ChannelState current;
  final ChannelState expected;
  final Packet message;
  final GenericFutureListener[] listeners;

  private static PayloadException passThrough(PayloadException exception) {
    return exception;
  }

  @Override
  public void run() {
    long k = key ^ 0x4c8228ebf23cL;
    try {
      // This is a reference comparison, and when the two states match, setState is not called.
      if (this.current != this.expected) {
        this.owner.setState(this.current);
      }
    } catch (PayloadException exception) {
      throw passThrough(exception);
    }

    ChannelFuture future = NetworkManager.channelOf(this.owner).writeAndFlush(this.message);

    try {
      // A null array means the caller passed no listeners.
      if (this.listeners != null) {
        future.addListeners(this.listeners);
      }
    } catch (PayloadException exception) {
      throw passThrough(exception);
    }

    future.addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
  }

  ChannelWriteTask(NetworkManager owner, ChannelState current, ChannelState expected,
      Packet message, GenericFutureListener[] listeners) {
    this.owner = owner;
    this.current = current;
    this.expected = expected;
    this.message = message;
    this.listeners = listeners;
  }
}
