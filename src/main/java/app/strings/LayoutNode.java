package app.strings;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * The start of one generated structure: the pieces it is made of, the box around all of them and
 * the chunk it started in. Subclasses lay the pieces out in their constructors.
 */
public abstract class LayoutNode {
   protected LinkedList children = new LinkedList();
   protected Box boundingBox;
   private int chunkX;
   private int chunkZ;

   public LayoutNode() {
   }

   public LayoutNode(int chunkX, int chunkZ) {
      this.chunkX = chunkX;
      this.chunkZ = chunkZ;
   }

   public Box getShape() {
      return this.boundingBox;
   }

   public LinkedList getChildren() {
      return this.children;
   }

   public int getWidth() {
      return this.chunkX;
   }

   public int getDepth() {
      return this.chunkZ;
   }

   /** Builds the pieces that meet box; a piece that gives up is dropped from the structure. */
   public void updateChildren(World world, Random random, Box box) {
      Iterator iterator = this.children.iterator();
      while (iterator.hasNext()) {
         StructurePiece piece = (StructurePiece) iterator.next();
         if (piece.getBoundingBox().intersects(box) && !piece.generate(world, random, box)) {
            iterator.remove();
         }
      }
   }

   /** Sets the box to the one around all pieces. */
   protected void resetShape() {
      this.boundingBox = Box.createDefault();
      for (Object piece : this.children) {
         this.boundingBox.union(((StructurePiece) piece).getBoundingBox());
      }
   }

   /** Moves the whole structure down so that its top lies a random depth below the sea level. */
   protected void placeRelative(World world, Random random, int minDepth) {
      int top = world.getSeaLevel() - minDepth;
      int height = this.boundingBox.getSizeY() + 1;
      if (height < top) {
         height += random.nextInt(top - height);
      }
      int shift = height - this.boundingBox.maxY;
      this.translate(shift);
   }

   /** Moves the whole structure so that its bottom lies between low and high. */
   protected void layoutChild(World world, Random random, int low, int high) {
      int height = this.boundingBox.maxY - this.boundingBox.minY + 1;
      int bottom = high - low + 1 > height ? low + random.nextInt(high - low + 1 - height) : low;
      this.translate(bottom - this.boundingBox.minY);
   }

   private void translate(int dy) {
      this.boundingBox.translate(0, dy, 0);
      for (Object piece : this.children) {
         ((StructurePiece) piece).getBoundingBox().translate(0, dy, 0);
      }
   }

   /** Whether the structure counts as one: true unless a subclass finds too few pieces. */
   public boolean isEnabled() {
      return true;
   }

   /** Whether the structure still has to build in the given chunk. */
   public boolean accepts(GridPos chunk) {
      return true;
   }

   /** Tells the structure that it was built in the given chunk. */
   public void onInput(GridPos chunk) {
   }

   public CompoundTag saveState(int chunkX, int chunkZ) {
      CompoundTag tag = new CompoundTag();
      tag.putString("id", TypeRegistry.getNodeName(this));
      tag.putInt("ChunkX", chunkX);
      tag.putInt("ChunkZ", chunkZ);
      tag.put("BB", this.boundingBox.toArray());
      ListTag pieces = new ListTag();
      for (Object piece : this.children) {
         pieces.add(((StructurePiece) piece).createTag());
      }
      tag.put("Children", pieces);
      this.writeAdditional(tag);
      return tag;
   }

   public void loadState(World world, CompoundTag tag) {
      this.chunkX = tag.getInt("ChunkX");
      this.chunkZ = tag.getInt("ChunkZ");
      if (tag.hasKey("BB")) {
         this.boundingBox = new Box(((IntArrayTag) tag.get("BB")).getValues());
      }
      ListTag pieces = tag.getList("Children", 10);
      for (int i = 0; i < pieces.size(); ++i) {
         StructurePiece piece = TypeRegistry.createPiece(pieces.getCompound(i), world);
         if (piece != null) {
            this.children.add(piece);
         }
      }
      this.readAdditional(tag);
   }

   protected void writeAdditional(CompoundTag tag) {
   }

   protected void readAdditional(CompoundTag tag) {
   }
}
