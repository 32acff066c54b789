/*
 * Describes one named entry and a mode. Modes 0 and 2 also carry a title and a display-mode name.
 * writeFrame and readFrame mirror each other, and the ProgressEntry constructor copies the key,
 * title and criterion type from an existing entry.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ResourceEntry implements FrameHandler {
   private int mode;
   private static final long key = Bootstrap3.create(0x89618555cb5873b5L ^ 0x727e16c987e97252L, 0x45ff2c88a9cbad36L ^ 0x2077773eb25b64bcL, MethodHandles.lookup().lookupClass()).scale(0x981e932db17628a1L ^ 0x981e5cd57e5d17d0L);
   private String title;
   private String name;
   /**
    * readFrame sets action only for modes 0 and 2. Other modes leave it and title as they were.
    */
   private DisplayMode2 action;

   public void accept(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   public String getTitle() {
      return this.title;
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.accept((ClientPacketHandler2)visitor);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buf) throws IOException {
      // Serializes into buf. The field order must stay the same as in readFrame, or the other
      // side misreads every later field.
      long k = key ^ (0x50150e7dc5c3846dL ^ 0x50156d8a1066aa6cL);
      buf.writeString(this.name);
      buf.writeByte(this.mode);
      // title and display mode are only sent when the entry is created or updated
      if (this.mode == 0 || this.mode == 2) {
         buf.writeString(this.title);
         // The display mode goes out as its name string and is mapped back with
         // DisplayMode2.byName on read.
         buf.writeString(this.action.getName());
      }
   }

   @Override
   public void readFrame(ProtocolByteBuf buf) throws IOException {
      long k = key ^ (0x36739a94e29edbd4L ^ 0x3673907b5371e7d6L);
      // Each string read passes a maximum length to readString.
      this.name = buf.readString(1733450612 ^ 1733450596);
      this.mode = buf.readByte();
      // For any other mode, for example 1, the frame ends after the mode byte.
      if (this.mode == 0 || this.mode == 2) {
         this.title = buf.readString(-978988136 ^ -978988104);
         this.action = DisplayMode2.byName(buf.readString(800038481 ^ 800038465));
      }
   }

   public String getName() {
      return this.name;
   }

   public DisplayMode2 getAction() {
      return this.action;
   }

   public ResourceEntry() {
   }

   public ResourceEntry(ProgressEntry entry, int mode) {
      this.name = entry.getKey();
      this.title = entry.getTitle();
      this.action = entry.getCriterion().getType();
      this.mode = mode;
   }

   public int getMode() {
      return this.mode;
   }
}
