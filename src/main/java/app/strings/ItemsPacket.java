package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ItemsPacket implements Packet {
  public static boolean checksDisabled;
  private BlockPos stack;
  private Node[] slots;
  private static final long key = Bootstrap3.create(0xd17272193205d2b9L ^ 0xa4f374e5ad22f033L, 0x69cbf17086c3e2b6L ^ 0xd506e044b3aa693dL, MethodHandles.lookup().lookupClass()).scale(0xe459c2a85226de3eL ^ 0xe459541726ad0140L);

  @Override
  public void writeFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    long key = ItemsPacket.key ^ (0x205cfacbe3c65f9bL ^ 0x205c9c54d7036004L);
    int primary = Flags.primary();
    // The number of identifiers written here must equal the number readFrame reads, or the stream
    // loses alignment.
    packetBuffer.writeBlockPos(stack);
    int index = 0;
    while (index < 4) {
      packetBuffer.writeIdentifier(slots[index]);
      index++;
    }
  }

  @Override
  public void readFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    long key = ItemsPacket.key ^ (0xfaabd4978edd8cceL ^ 0xfaabdb10de52a152L);
    int secondary = Flags.secondary();
    stack = packetBuffer.readBlockPos();
    // Always allocates four entries; the loop below fills all four.
    slots = new Node[4];
    int index = 0;
    // a set secondary flag does not shorten the read; all four slots are read
    while (index < 4) {
      slots[index] = packetBuffer.readIdentifier();
      index++;
      if (secondary != 0) {
        continue;
      }
    }
  }

  public ItemsPacket() {
  }

  public BlockPos getStack() {
    return stack;
  }

  public ItemsPacket(BlockPos stack, Node[] slots) {
    this.stack = stack;
    // Copies the first four entries, so later changes to the caller's array do not reach the
    // packet; a shorter array throws ArrayIndexOutOfBoundsException.
    Node[] copy = new Node[4];
    copy[0] = slots[0];
    copy[1] = slots[1];
    copy[2] = slots[2];
    copy[3] = slots[3];
    this.slots = copy;
  }

  @Override
  public void fireEvent(TagVisitor visitable) {
    accept((ServerPacketHandler2) visitable);
  }

  /**
   * Returns the internal array, not a copy.
   */
  public Node[] getSlots() {
    return slots;
  }

  public void accept(ServerPacketHandler2 serverPacketHandler) {
    serverPacketHandler.visit(this);
  }
}
