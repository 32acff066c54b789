/*
 * Carries one integer framed as a short: readFrame and writeFrame move it between the buffer and
 * value, getValue exposes it, and fireEvent routes the packet to a ServerPacketHandler2.
 */
package app.strings;

import java.io.IOException;

public class ShortTag2 implements Packet {

  private int value;

  public ShortTag2() {
  }

  public ShortTag2(final int id) {
    this.value = id;
  }

  public int getValue() {
    return this.value;
  }

  @Override
  public void readFrame(final ProtocolByteBuf data) throws IOException {
    this.value = data.readShort();
  }

  @Override
  public void writeFrame(final ProtocolByteBuf data) throws IOException {
    data.writeShort(this.value);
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
