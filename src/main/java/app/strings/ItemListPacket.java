/*
 * sends a one-byte version with an array of item stacks: the constructor takes the stacks from a
 * list, writeFrame writes the version, a 16-bit count and one slot per entry, and readFrame
 * rebuilds the array from that count
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.List;

public class ItemListPacket implements Packet {
   private static final long cipherKey = Bootstrap3.create(0xf954dcb691412aa0L ^ 0xac7748843504238dL, 0x8da7432458b7b454L ^ 0x7b4ba15f801c1997L, MethodHandles.lookup().lookupClass()).scale(0xa3ff6699e276cb91L ^ 0xa3ff32d457b4f33bL);
   public static boolean assertionsDisabled;
   private int version;
   private ItemStack[] entries;


   /**
    * stores the result of copy() for each stack at the same index, so entries has the list's size.
    * A nonzero stop flag ends the loop after index 0 and leaves the later entries null
    */
   public ItemListPacket(int version, List stacks) {
      this.version = version;
      int stopFlag = Flags.stopFlag();
      this.entries = new ItemStack[stacks.size()];

      for(int index = 0; index < this.entries.length; ++index) {
         ItemStack stack = (ItemStack)stacks.get(index);
         // null entries are only kept while the stop flag is clear
         this.entries[index] = stopFlag == 0 && stack == null? null : stack.copy();
         if(stopFlag != 0) {
            break;
         }
      }

   }

   public ItemStack[] getEntries() {
      return this.entries;
   }

   public void acceptVisitor(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.acceptVisitor((ClientPacketHandler2)visitor);
   }

   public int getVersion() {
      return this.version;
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      long key = cipherKey ^ 0xdd0950b4e0226d76L ^ 0xdd095b372af6ca91L;
      int continueFlag;
      continueFlag = Flags.continueFlag();
      buffer.writeByte(this.version);
      buffer.writeShort(this.entries.length);
      ItemStack[] stacks = this.entries;
      int length = stacks.length;
      int index = (int)(0L ^ 3240699L ^ 3240699L);

      while(true) {
         if(index < length) {
            ItemStack stack = stacks[index];
            buffer.writeSlot(stack);
            ++index;

            continue;
         }

         return;
      }

   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      long key = cipherKey ^ 0x9bd1516818743844L ^ 0x9bd133f3b6ea8da0L;
      this.version = buffer.readUnsignedByte();
      // the count is a signed short, so a negative value makes the allocation throw
      // NegativeArraySizeException, while zero gives an empty array
      short count = buffer.readShort();
      this.entries = new ItemStack[count];
      int index = (int)(-2021467501L ^ -2021467501L);

      while(index < count) {
         ItemStack stack = buffer.readSlot();
         this.entries[index] = stack;
         ++index;
         // while assertionsDisabled is false the loop reads all count slots; if it is set, the
         // first stack is stored and then throw null raises NullPointerException
         if(!assertionsDisabled) {
            continue;
         }

         throw null;
      }

   }

   public ItemListPacket() {
   }
}
