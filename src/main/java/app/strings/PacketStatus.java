/*
 * Describes a ListItem on an entity: stateA and stateB hold its masked type id and strength, count
 * holds its timeout and stateC its persistent flag as 0 or 1. The frame is a varint id, stateA,
 * stateB, count as a varint and stateC, and readFrame reads the same order. isActive reports
 * whether stateC is nonzero, and isEmpty whether count equals one fixed value.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class PacketStatus implements Packet {
   private int entityId;
   private int count;
   public static boolean assertionsDisabled;
   private byte stateA;
   private byte stateB;
   private static final long seed = Bootstrap3.create(0xa958cd202b63a0b6L ^ 0xbc2d067a5ef6ea57L, 0x394d68eeb4409592L ^ 0xf927b7a7baab8ab1L, MethodHandles.lookup().lookupClass()).scale(0x24031bc1f0b893eL ^ 0x240718f9dfa6996L);
   private byte stateC;

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeVarInt(this.entityId);
      buffer.writeByte(this.stateA);
      buffer.writeByte(this.stateB);
      buffer.writeVarInt(this.count);
      buffer.writeByte(this.stateC);
   }

   private static PayloadException passThrough(PayloadException failure) {
      return failure;
   }

   public boolean isActive() {
      long key = seed ^ (0xb0bb8ee952c61148L ^ 0xb0bbc86947e6143fL);
      boolean active = false;
      // A constructed packet has stateC 0 or 1, but one filled by readFrame can hold any byte;
      // every nonzero value counts as active.
      if(this.stateC != 0) {
         active = true;
         if(assertionsDisabled) {
            throw null;
         }
      }

      return active;
   }

   public void visit(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   public int getCount() {
      return this.count;
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      this.visit((ClientPacketHandler2)listener);
   }

   public byte getStateB() {
      return this.stateB;
   }

   public int getEntityId() {
      return this.entityId;
   }

   public PacketStatus() {
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      this.entityId = buffer.readVarInt();
      this.stateA = buffer.readByte();
      this.stateB = buffer.readByte();
      this.count = buffer.readVarInt();
      this.stateC = buffer.readByte();
   }

   public boolean isEmpty() {
      long key = seed ^ (0x4ca120e54e58d891L ^ 0x4ca14544b07ad265L);
      boolean empty = false;
      // count is compared with one fixed value only; a count read from a frame is not clamped, so
      // any other value just gives false.
      if(this.count == (int)((long)-712958043 ^ -712941478)) {
         empty = true;
         if(assertionsDisabled) {
            throw null;
         }
      }

      return empty;
   }

   public byte getStateA() {
      return this.stateA;
   }

   public PacketStatus(int entityId, ListItem item) {
      long key = seed ^ (0x722919e440725f65L ^ 0x72295f2e5a54f425L);
      this.entityId = entityId;
      // Only the bits the mask keeps survive, and the byte cast then stores the result as one
      // signed byte.
      this.stateA = (byte)(item.getTypeId() & (int)((long)-1015541674 ^ -1015541591));
      int strength = (byte)(item.getStrength() & (int)((long)-862945784 ^ -862945545));
      this.stateB = (byte)strength;
      // A timeout above a fixed limit is replaced by a fixed count, so all such timeouts send the
      // same value; at or below the limit the timeout is sent as it is.
      if(item.getTimeout() > (int)((long)-1733054808 ^ -1733045929)) {
         if(assertionsDisabled) {
            throw null;
         }

         this.count = (int)((long)1316528968 ^ 1316543671);
      } else {
         int timeout = item.getTimeout();
         if(assertionsDisabled) {
            throw null;
         }

         this.count = timeout;
      }

      int persistent = item.getPersistent() ? 1 : 0;
      this.stateC = (byte)persistent;
   }
}
