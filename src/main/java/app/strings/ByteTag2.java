/*
 * Carries one integer in a single-byte frame: readFrame fills value from the buffer, writeFrame
 * writes it back, and fireEvent hands the packet to a ServerPacketHandler2.
 */
package app.strings;

import java.io.IOException;

/**
 * Packet which has a single integer to be framed for sending.
 */
public class ByteTag2 implements Packet {

  private int value;

  public ByteTag2() {
  }

  public ByteTag2(final int val) {
    this.value = val;
  }

  @Override
  public void readFrame(final ProtocolByteBuf buff) throws IOException {
    this.value = buff.readByte();
  }

  @Override
  public void writeFrame(final ProtocolByteBuf buff) throws IOException {
    buff.writeByte(this.value);
  }

  @Override
  public void fireEvent(final TagVisitor t) {
    // Throws ClassCastException unless t is a ServerPacketHandler2.
    this.visit((ServerPacketHandler2) t);
  }

  public void visit(final ServerPacketHandler2 handler) {
    handler.visit(this);
  }

}
