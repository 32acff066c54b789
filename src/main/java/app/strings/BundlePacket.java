/*
 * carries a block position and exactly four nodes: writeFrame sends the position, then the four
 * nodes as identifiers, and readFrame reads them back in that order into a new four-slot array.
 * The world given to the constructor is kept but never written, so an instance filled by readFrame
 * has a null context. fireEvent passes the packet to the visitor as a ClientPacketHandler2, whose
 * visit overload handles it
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class BundlePacket implements Packet {
   private static final long cipherKey = Bootstrap3.create(0x6fc765f191f3e225L ^ 0xb7ff7ea0a8c5edc5L, 0x5efbea6daa97cbbcL ^ 0x2b6363fccdbb5f95L, MethodHandles.lookup().lookupClass()).scale(0xdade760792f0151L ^ 0xdadcc2b0e7fa648L);
   public static boolean assertionsDisabled;
   private World context;
   private BlockPos header;
   private Node[] items;


   /**
    * copies only indices 0 to 3 of nodes into a new array, so nodes needs at least four elements
    * or ArrayIndexOutOfBoundsException is thrown, and later changes to the caller's array do not
    * reach items
    */
   public BundlePacket(World context, BlockPos header, Node[] nodes) {
      this.context = context;
      this.header = header;
      Node[] copy;
      (copy = new Node[4])[(int) (-1961760843L ^ -1961760843L)] = nodes[(int) (741222898L ^ 741222898L)];
      copy[(int) (2068492145L ^ 2068492144L)] = nodes[(int) (-155333188L ^ -155333187L)];
      copy[(int) (-1768822303L ^ -1768822301L)] = nodes[(int) (1234734623L ^ 1234734621L)];
      copy[(int) (1320436545L ^ 1320436546L)] = nodes[(int) (-831827407L ^ -831827406L)];
      this.items = copy;
   }

   public Node[] getItems() {
      return this.items;
   }

   public BlockPos getHeader() {
      return this.header;
   }

   public void acceptVisitor(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      // throws ClassCastException if the visitor is not a ClientPacketHandler2
      this.acceptVisitor((ClientPacketHandler2)visitor);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      long key = cipherKey ^ 0x2046b1eebda18bd1L ^ 0x204682bcbb71dedbL;
      int stopFlag;
      stopFlag = Flags.stopFlag();
      buffer.writeBlockPos(this.header);
      int index = (int)(1025810585L ^ 1025810585L);

      while(true) {
         // a nonzero stop flag ends the loop after the first node, so only the header and one
         // identifier are written
         if(index < (int)(822379369L ^ 822379373L)) {
            Node node = this.items[index];
            buffer.writeIdentifier(node);
            ++index;
            if(stopFlag != 0) {
               return;
            }

            continue;
         }

         return;
      }
   }

   public BundlePacket() {
   }



   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      long key = cipherKey ^ 0x5519397907188293L ^ 0x551963336582c59aL;
      this.header = buffer.readBlockPos();
      // the array is rebuilt at the same fixed size of four, matching the four identifiers
      // writeFrame sends
      this.items = new Node[(int) (1671614343L ^ 1671614339L)];
      int stopFlag;
      stopFlag = Flags.stopFlag();
      int index = (int)(1518989435L ^ 1518989435L);

      while(true) {
         if(index < (int)(-1993219201L ^ -1993219205L)) {
            this.items[index] = buffer.readIdentifier();
            ++index;
            if(stopFlag != 0) {
               return;
            }

            continue;
         }

         return;
      }
   }

}
