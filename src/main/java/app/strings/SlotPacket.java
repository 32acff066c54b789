package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class SlotPacket implements Packet {
  private short slot;
  public static boolean checksDisabled;
  private int count;
  private int damage;
  private ItemStack tag;
  private int x;
  private int y;
  private static final long key = Bootstrap3.create(0x5cd8d2d444641fd8L ^ 0x4d86e505173757fL, 0x3b894f9d1952ce99L ^ 0x25c7a99789a4e2fdL, MethodHandles.lookup().lookupClass()).scale(0x649c91a703c2f2d0L ^ 0x649cc23fa3365a44L);

  @Override
  public void readFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    // Decodes in wire order count, damage, x, slot, y, item, as byte, short, byte, short, byte;
    // writeFrame must write the same order and widths.
    count = packetBuffer.readByte();
    damage = packetBuffer.readShort();
    x = packetBuffer.readByte();
    slot = packetBuffer.readShort();
    y = packetBuffer.readByte();
    tag = packetBuffer.readSlot();
  }

  public int getCount() {
    return count;
  }

  @Override
  public void fireEvent(TagVisitor visitable) {
    accept((ServerPacketHandler2) visitable);
  }

  @Override
  public void writeFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    // Encodes the fields in the exact order and widths that readFrame decodes them.
    packetBuffer.writeByte(count);
    packetBuffer.writeShort(damage);
    packetBuffer.writeByte(x);
    packetBuffer.writeShort(slot);
    packetBuffer.writeByte(y);
    packetBuffer.writeSlot(tag);
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public SlotPacket(int count, int damage, int x, int y, ItemStack tag, short slot) {
    long key = SlotPacket.key ^ (0x5bea9ad2a149eeacL ^ 0x5beae539a16d4b02L);
    this.count = count;
    this.damage = damage;
    int placeholder;
    // The primary flag is read once and kept, so the tag copy decision below uses the same value
    // as this check.
    if ((placeholder = Flags.primary()) == 0) {
      if (checksDisabled) {
        throw rethrow((PayloadException) null);
      }
    }
    this.x = x;
    this.y = y;
    // the tag is stored as a copy only while the primary flag is set
    if (placeholder == 0) {
      this.tag = tag;
    } else if (tag == null) {
      this.tag = null;
    } else {
      if (checksDisabled) {
        throw null;
      }
      this.tag = tag.copy();
    }
    this.slot = slot;
  }

  public int getDamage() {
    return damage;
  }

  public void accept(ServerPacketHandler2 serverPacketHandler) {
    serverPacketHandler.visit(this);
  }

  private static PayloadException rethrow(PayloadException exception) {
    return exception;
  }

  public SlotPacket() {
  }

  public short getSlot() {
    return slot;
  }

  public ItemStack getTag() {
    return tag;
  }
}
