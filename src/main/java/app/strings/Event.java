package app.strings;

/** Posted on the module bus before a block is drawn into a chunk, with the block's position. */
public class Event extends BaseObject {
   public final int x;
   public final int y;
   public final int z;

   public Event(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }
}
