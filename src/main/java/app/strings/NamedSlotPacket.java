/*
 * Carries a name and an optional BlockPos. writeFrame sends the name, then a boolean presence
 * marker, then the position only when one is set. readFrame mirrors that order and reads a
 * position only when the marker is true. The one-argument constructor delegates with a null
 * position, so such a packet writes just the name and a false marker. fireEvent casts the visitor
 * to ServerPacketHandler2 and calls accept, which passes this packet to the handler's visit
 * overload.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.StringUtils;

public class NamedSlotPacket implements Packet {
  public static boolean checksDisabled;
  private BlockPos stack;
  private String name;
  private static final long key = Bootstrap3.create(0x14050a7a8c937b3cL ^ 0xfc32ebd72ab4a074L, 0x2ede6b7742438d43L ^ 0x53ad7f31926db50eL, MethodHandles.lookup().lookupClass()).scale(0xcb76130ffef33573L ^ 0xcb7614429400f8a1L);

  public NamedSlotPacket(String name) {
    this(name, (BlockPos) null);
  }

  public void accept(ServerPacketHandler2 serverPacketHandler) {
    serverPacketHandler.visit(this);
  }

  @Override
  public void writeFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    long key = NamedSlotPacket.key ^ (0xb70fb6d0033c53e4L ^ 0xb70faae943335170L);
    int primary = Flags.primary();

    // Caps the name at 32767 characters, the same limit readFrame passes to readString;
    // StringUtils.substring passes a null name through as null.
    packetBuffer.writeString(StringUtils.substring(name, 0, 32767));
    int hasStack;
    // hasStack holds 0 or 1. It is turned into the boolean marker below, and the same value
    // decides whether the position follows.
    if (stack != null) {
      hasStack = 1;
      if (checksDisabled) {
        throw null;
      }
    } else {
      hasStack = 0;
    }

    // The presence marker comes first; the position follows only for a stack.
    packetBuffer.writeBoolean(hasStack != 0);
    if (hasStack == 0) {
      return;
    }

    if (checksDisabled) {
      throw null;
    }

    packetBuffer.writeBlockPos(stack);
  }

  @Override
  public void fireEvent(TagVisitor visitable) {
    accept((ServerPacketHandler2) visitable);
  }

  public NamedSlotPacket() {
  }

  public String getName() {
    return name;
  }

  public NamedSlotPacket(String name, BlockPos stack) {
    this.name = name;
    this.stack = stack;
  }

  @Override
  public void readFrame(ProtocolByteBuf packetBuffer)
      throws IOException {
    long key = NamedSlotPacket.key ^ (0x8344eb45404f5e1bL ^ 0x83449e64640a4e8cL);
    name = packetBuffer.readString(32767);
    boolean hasStack = packetBuffer.readBoolean();

    // When the marker is false, stack keeps its prior value: null on a packet built with the
    // no-argument constructor, which getStack then returns.
    if (hasStack) {
      stack = packetBuffer.readBlockPos();
      if (checksDisabled) {
        throw null;
      }
    }
  }

  private static IOException rethrow(IOException exception) {
    return exception;
  }

  public BlockPos getStack() {
    return stack;
  }
}
