/*
 * Represents a BlockPos whose coordinates live in its own mutable origin fields, and the
 * overridden getters return those fields. When depth is above zero, unit-distance neighbour
 * lookups return cached child nodes, one per direction, each one level shallower. Moving the
 * origin marks the node dirty, and the next lookup shifts the cached children to follow it.
 * iterateBetween builds a box iterator that yields such a node.
 */
package app.strings;

public class OctreeNode extends BlockPos {
   private int originX;
   private int originY;
   private int originZ;
   // Neighbour nodes cached per direction index
   private OctreeNode[] children;
   private int depth;
   private boolean dirty;

   public BlockPos toBox() {
      return new BlockPos(this.getX(), this.getY(), this.getZ());
   }

   public OctreeNode(int originX, int originY, int originZ) {
      this(originX, originY, originZ, 0);
   }

   public OctreeNode(int originX, int originY, int originZ, int depth) {
      // The superclass is given zeros; the coordinates held here are the ones the getters return.
      super(0, 0, 0);
      this.originX = originX;
      this.originY = originY;
      this.originZ = originZ;
      this.depth = depth;
   }

   public void setPosition(double x, double y, double z) {
      this.setOrigin(MathHelper.floorDouble(x), MathHelper.floorDouble(y), MathHelper.floorDouble(z));
   }

   @Override
   public int getX() {
      return this.originX;
   }

   @Override
   public int getY() {
      return this.originY;
   }

   @Override
   public int getZ() {
      return this.originZ;
   }

   public void setOrigin(int originX, int originY, int originZ) {
      this.originX = originX;
      this.originY = originY;
      this.originZ = originZ;
      this.dirty = true;
   }

   @Override
   public BlockPos offsetByDirection(Direction direction) {
      // A node at depth 0 delegates to the superclass on every call, with no caching.
      if (this.depth <= 0) {
         return super.offset(direction, 1);
      }

      if (this.children == null) {
         this.children = new OctreeNode[Direction.values().length];
      }

      if (this.dirty) {
         // Only children that already exist are moved. Their own children catch up when those
         // children are next queried, because setOrigin marks them dirty too.
         this.propagateToChildren();
      }

      int id = direction.getIndex();
      OctreeNode result = this.children[id];
      if (result == null) {
         int x = this.originX + direction.getOffsetX();
         int y = this.originY + direction.getOffsetY();
         int z = this.originZ + direction.getOffsetZ();
         // A depth 3 node at (4,5,6), asked for a direction with offset (0,1,0), caches a depth 2
         // node at (4,6,6).
         result = new OctreeNode(x, y, z, this.depth - 1);
         this.children[id] = result;
      }

      return result;
   }

   // Moves the cached neighbours along after this node's origin changed
   private void propagateToChildren() {
      for(int i = 0; i < 6; ++i) {
         OctreeNode child = this.children[i];
         if (child != null) {
            Direction direction = Direction.values()[i];
            child.setOrigin(this.originX + direction.getOffsetX(), this.originY + direction.getOffsetY(), this.originZ + direction.getOffsetZ());
         }
      }

      this.dirty = false;
   }

   public static Iterable iterateBetween(BlockPos start, BlockPos end) {
      // Taking the per-axis min and max lets the two corners be passed in any order.
      BlockPos min = new BlockPos(Math.min(start.getX(), end.getX()), Math.min(start.getY(), end.getY()), Math.min(start.getZ(), end.getZ()));
      BlockPos max = new BlockPos(Math.max(start.getX(), end.getX()), Math.max(start.getY(), end.getY()), Math.max(start.getZ(), end.getZ()));
      return new BoxIterable(min, max);
   }

   @Override
   public BlockPos offset(Direction direction, int distance) {
      // Only distance 1 uses the cached neighbours; other distances go to the superclass.
      return distance == 1 ? this.offsetByDirection(direction) : super.offset(direction, distance);
   }
}
