/*
 * Carries an index and an ItemStack. writeFrame encodes them as a short followed by an item slot,
 * and readFrame decodes them in that order. The two-argument constructor stores either the given
 * stack or the result of tag.copy(), depending on Flags.secondary() at construction time. The
 * no-argument constructor leaves index at 0 and tag null until readFrame fills them. fireEvent
 * routes the packet to a ServerPacketHandler2 through accept.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class TagPacket implements Packet {
  private static final long key = Bootstrap3.create(0x302b7940abe53424L ^ 0x14301f90d065bd4cL, 0x2b728a8c538f121cL ^ 0x9909bbe98a1fad7aL, MethodHandles.lookup().lookupClass()).scale(0x18ab6936aeac8236L ^ 0x18ab5ede9a053604L);
  private ItemStack tag;
  private int index;
  public static boolean checksDisabled;

  public int getIndex() {
    return index;
  }

  @Override
  public void fireEvent(TagVisitor visitable) {
    accept((ServerPacketHandler2) visitable);
  }

  @Override
  public void writeFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    // The index goes out as a short, followed by the item; readFrame reads them back in this
    // order.
    packetBuffer.writeShort(index);
    packetBuffer.writeSlot(tag);
  }

  public TagPacket(int index, ItemStack tag) {
    long key = TagPacket.key ^ (0xa48ae9675b7152e2L ^ 0xa48aa58b090cf39dL);
    int secondary = Flags.secondary();
    this.index = index;
    // the tag is stored as a copy only while the secondary flag is clear
    if (secondary != 0) {
      if (checksDisabled) {
        throw null;
      }
      this.tag = tag;
    } else if (tag == null) {
      this.tag = null;
    } else {
      if (checksDisabled) {
        throw null;
      }
      this.tag = tag.copy();
    }
  }

  public void accept(ServerPacketHandler2 serverPacketHandler) {
    serverPacketHandler.visit(this);
  }

  private static PayloadException rethrow(PayloadException exception) {
    return exception;
  }

  public TagPacket() {
  }

  @Override
  public void readFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    // Reads back the short that writeFrame wrote and widens it into the int field.
    index = packetBuffer.readShort();
    tag = packetBuffer.readSlot();
  }

  public ItemStack getTag() {
    return tag;
  }
}
