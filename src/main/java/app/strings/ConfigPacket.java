/*
 * Holds a name, a level, a ChatVisibility kind, an enabled flag and a flags value, which
 * writeFrame encodes in the order string, byte, byte id, boolean, byte, and readFrame decodes in
 * that same order. The no-argument constructor leaves every field at its default for readFrame to
 * fill. fireEvent casts the visitor to ServerPacketHandler2 and dispatches through accept to that
 * handler's visit overload.
 */
package app.strings;

import java.io.IOException;

public class ConfigPacket implements Packet {
  private ChatVisibility kind;
  public static boolean checksDisabled;
  private String name;
  private int level;
  private int flags;
  private boolean enabled;

  @Override
  public void writeFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    packetBuffer.writeString(name);
    packetBuffer.writeByte(level);
    // kind goes out as its numeric id and readFrame rebuilds it with ChatVisibility.fromId; a null
    // kind throws NullPointerException here.
    packetBuffer.writeByte(kind.getId());
    packetBuffer.writeBoolean(enabled);
    packetBuffer.writeByte(flags);
  }

  public ConfigPacket(String name, int level, ChatVisibility kind, boolean enabled,
      int flags) {
    this.name = name;
    this.level = level;
    this.kind = kind;
    this.enabled = enabled;
    this.flags = flags;
  }

  @Override
  public void readFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    name = packetBuffer.readString(7);
    level = packetBuffer.readByte();
    kind = ChatVisibility.fromId(packetBuffer.readByte());
    enabled = packetBuffer.readBoolean();
    // flags is read unsigned, so a written 0xFF comes back as 255.
    flags = packetBuffer.readUnsignedByte();
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void fireEvent(TagVisitor visitable) {
    // A visitor that is not a ServerPacketHandler2 causes a ClassCastException here.
    accept((ServerPacketHandler2) visitable);
  }

  public ConfigPacket() {
  }

  public ChatVisibility getKind() {
    return kind;
  }

  public void accept(ServerPacketHandler2 packetHandler) { //NOSONAR
    packetHandler.visit(this);
  }

  public int getFlags() {
    return flags;
  }

  public String getName() {
    return name;
  }
}
