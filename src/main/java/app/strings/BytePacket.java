package app.strings;

import java.io.IOException;

public class BytePacket implements Packet {
  private int y;
  public static boolean checksDisabled;
  private int x;

  public int getY() {
    return y;
  }

  public int getX() {
    return x;
  }

  /**
   * Both coordinates stay 0 until readFrame fills them.
   */
  public BytePacket() {
  }

  @Override
  public void writeFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    // One byte each, x before y, matching the order readFrame reads them.
    packetBuffer.writeByte(x);
    packetBuffer.writeByte(y);
  }

  public BytePacket(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void accept(ServerPacketHandler2 serverPacketHandler) {
    serverPacketHandler.visit(this);
  }

  @Override
  public void fireEvent(TagVisitor visitable) {
    accept((ServerPacketHandler2) visitable);
  }

  @Override
  public void readFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    x = packetBuffer.readByte();
    y = packetBuffer.readByte();
  }
}
