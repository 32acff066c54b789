package app.strings;

/**
 * One baked quad of a block or item model: the packed vertex data of its four corners, its tint
 * index, the face it belongs to and the sprite its UVs point into.
 */
public class MeshBuffer {
   protected final int[] data;
   protected final int count;
   protected final Direction owner;
   private final TileLayer sprite;

   public MeshBuffer(int[] data, int count, Direction owner, TileLayer sprite) {
      this.data = data;
      this.count = count;
      this.owner = owner;
      this.sprite = sprite;
   }

   public MeshBuffer(int[] data, int count, Direction owner) {
      this(data, count, owner, null);
   }

   public int[] getData() {
      return this.data;
   }

   public int getCount() {
      return this.count;
   }

   public Direction getOwner() {
      return this.owner;
   }

   public TileLayer getBounds() {
      return this.sprite;
   }
}
