/*
 * Carries an array of strings as a VarInt count followed by that many strings, each read back with
 * a 32767-character cap. The no-argument constructor leaves strings null for readFrame to fill,
 * while the array constructor stores the given array for writeFrame to send. fireEvent passes the
 * packet to a ClientPacketHandler2.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

/**
 * Packet holding an array of strings. readFrame decodes and writeFrame encodes.
 */
public class StringArrayPacket implements Packet {
   private String[] strings;

   /**
    * Returns the stored array itself, not a copy.
    */
   public String[] getStrings() {
      return this.strings;
   }

   public StringArrayPacket(String[] strings) {
      this.strings = strings;
   }

   @Override
   public void fireEvent(TagVisitor handler) {
      ((ClientPacketHandler2) handler).visit(this);
   }

   private static final long keyHash = Bootstrap3.create(0xe42426af19c67ef1L ^ 0x29dd26c9487bb954L, 0x74497dbf5b5e720dL ^ 0x2e7cd9b840627586L, MethodHandles.lookup().lookupClass()).scale(0xc93f9dc1cda075fbL ^ 0xc93f16ddedcfcf17L);

   public static boolean assertionsDisabled;

   @Override
   public void readFrame(ProtocolByteBuf frameBuffer) throws IOException {
      // per-call key derived from the class key; not used further
      long key = keyHash ^ (0x1611cd112ed7c0d4L ^ 0x161194409f7ddf0aL);
      int count = frameBuffer.readVarInt();
      // writeFrame always writes an array length, so a negative count is rejected before any
      // string is read.
      if (count < 0) {
         throw new IOException("Invalid string count: " + count);
      }
      List<String> values = new ArrayList<>();
      int flag = Flags.flagValue();
      int i = 0;

      while(i < count) {
         values.add(frameBuffer.readString(32767));
         ++i;
      }

      // Replaces any earlier array; a count of 0 yields an empty array, not null.
      this.strings = values.toArray(new String[0]);
   }

   public StringArrayPacket() {
   }

   @Override
   public void writeFrame(ProtocolByteBuf frameBuffer) throws IOException {
      long key = keyHash ^ (0xba503f43c04622b6L ^ 0xba500f0a15a62f6bL);
      // strings must be set before this runs. For example, {"a","b"} is written as the count 2,
      // then "a", then "b".
      frameBuffer.writeVarInt(this.strings.length);
      String[] values = this.strings;
      int flag = Flags.flagValue();
      int length = values.length;
      int i = 0;

      while(i < length) {
         frameBuffer.writeString(values[i]);
         ++i;
      }

   }
}
