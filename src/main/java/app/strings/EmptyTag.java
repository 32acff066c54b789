/*
 * A packet with no payload: readFrame and writeFrame read and write no bytes, and fireEvent hands
 * it to a ServerPacketHandler2.
 */
package app.strings;

import java.io.IOException;

/**
 * Packet which has no contents.
 */
public class EmptyTag implements Packet {

  public EmptyTag() {
  }

  @Override
  public void writeFrame(final ProtocolByteBuf p) throws IOException {
  }

  @Override
  public void readFrame(final ProtocolByteBuf p) throws IOException {
  }

  @Override
  public void fireEvent(final TagVisitor t) {
    this.visit((ServerPacketHandler2) t);
  }

  public void visit(final ServerPacketHandler2 handler) {
    handler.visit(this);
  }

}
