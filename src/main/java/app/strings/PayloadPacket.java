package app.strings;

import java.io.IOException;

public class PayloadPacket implements Packet {
  public static boolean checksDisabled;
  private Payload payload;

  @Override
  public void readFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    // Both directions use ProtocolByteBuf's enum methods, so this yields the value writeFrame wrote.
    payload = (Payload) packetBuffer.readEnum(Payload.class);
  }

  @Override
  public void fireEvent(TagVisitor visitable) {
    accept((ServerPacketHandler2) visitable);
  }

  public Payload getPayload() {
    return payload;
  }

  /**
   * payload stays null until readFrame runs.
   */
  public PayloadPacket() {
  }

  @Override
  public void writeFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    packetBuffer.writeEnum(payload);
  }

  public PayloadPacket(Payload payload) {
    this.payload = payload;
  }

  public void accept(ServerPacketHandler2 serverPacketHandler) {
    serverPacketHandler.visit(this);
  }

  /** What the client asks of the server with this packet: to come back after death, or its statistics. */
  public enum Payload {
    RESPAWN,
    REQUEST
  }
}
