/*
 * A small building piece of a generated structure, four blocks wide, six high and five deep,
 * rotated to a facing. The static create method returns null unless the box fits among the pieces
 * already in the list. generate levels the box once to the local ground height, builds the floor,
 * walls, corner frames, windows, door and step, then clears air above and fills foundation below.
 * The per-piece randomFlag and offset are drawn at construction and saved and restored through
 * writeAdditional and readAdditional, so a reloaded piece builds the same variant.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class GeneratedPiece extends AreaFeature {

   private static final long serialVersionUID = Bootstrap3.create(
         0x4a158e3697aa21ceL ^ 0xbd7327b2a7388790L,
         0x64804e08d02dbc2fL ^ 0xba480c594a263b66L,
         MethodHandles.lookup().lookupClass()).scale(
               0x42671618fa30bd21L ^ 0x426740c20a34d66aL);
   private boolean randomFlag;

   /**
    * Never assigned here, so it keeps the default false and none of the throw null guards below
    * are taken.
    */
   public static boolean assertionsDisabled;

   /**
    * Returns the same exception unchanged, so each catch block rethrows what it caught.
    */
   private static PayloadException rethrow(PayloadException ex) {
      return ex;
   }

   @Override
   protected void writeAdditional(CompoundTag tag) {
      super.writeAdditional(tag);
      // The key and the order of these writes must match readAdditional, or a reloaded piece gets
      // the wrong offset or layer choice.
      tag.setInt("", this.offset);
      tag.setBoolean("", this.randomFlag);
   }
   /**
    * Drawn with nextInt(3), so it is 0, 1 or 2; any value above 0 adds a fence and a top block in
    * column x = offset, e.g. offset 2 places the fence at (2, 1, 3).
    */
   private int offset;

   /**
    * Returns null rather than throwing when the piece cannot be placed, so callers must check the
    * result before adding it to the list.
    */
   public static GeneratedPiece create(StructureStart start, List list, Random rand, int x, int y, int z, Direction facing, int depth) {
      long key = serialVersionUID ^ (0x4d4643d9cba6c057L ^ 0x4d46257c8d6e19d7L);
      // The extents 4, 6 and 5 are passed to createRotated with facing, so the same local size
      // lands in a different world area per direction.
      Box box = Box.createRotated(x, y, z, (int) (0x6c762df0L ^ 0x6c762df0L), (int) (0x1749a479L ^ 0x1749a479L), (int) (0xf673a318L ^ 0xf673a318L), 4, 6, 5, facing);

      try {
         // Rejects a box that is empty or that overlaps any piece already in list; the first
         // overlap found is enough.
         if (!isNonEmpty(box) || StructurePiece.findIntersecting(list, box) != null) {
            return null;
         }

         if (assertionsDisabled) {
            throw null;
         }

         return new GeneratedPiece(start, depth, rand, box, facing);
      } catch (PayloadException ex) {
         throw rethrow(ex);
      }
   }

   @Override
   protected void readAdditional(CompoundTag tag) {
      super.readAdditional(tag);
      this.offset = tag.getInt("");
      this.randomFlag = tag.getBoolean("");
   }

   /**
    * Leaves randomFlag false and offset 0 until readAdditional fills them in from a saved tag.
    */
   public GeneratedPiece() {}

   public GeneratedPiece(StructureStart start, int depth, Random rand, Box box, Direction facing) {
      super(start, depth);
      this.orientation = facing;
      this.boundingBox = box;
      // The flag is drawn before the offset; swapping these calls changes which variant a given
      // random sequence produces.
      this.randomFlag = rand.nextBoolean();
      this.offset = rand.nextInt(3);
   }

   @Override
   public boolean generate(World world, Random rand, Box box) {
      long key = serialVersionUID ^ (0xafdd8416ef60d756L ^ 0xafddd43ccf160ee2L);
      // picks which of the two upper frame layers gets filled
      boolean lowerLayer;

      try {
         // A negative count marks a piece that has not yet been moved to ground level, so the
         // average height is computed only on the first call.
         if (this.count < 0) {
            if (assertionsDisabled) {
               throw null;
            }

            this.count = this.averageHeight(world, box);
            if (assertionsDisabled) {
               throw null;
            }

            // No usable ground height was found; returning true ends this pass without placing
            // anything, and the next call tries again.
            if (this.count < 0) {
               return true;
            }

            // Moves the box vertically so its top ends at count + 6 - 1; e.g. count 64 and maxY 70
            // give a shift of 64 - 70 + 5 = -1, leaving maxY at 69.
            this.boundingBox.translate((int) (0x7a4e8906L ^ 0x7a4e8906L), this.count - this.boundingBox.maxY + 6 - 1, (int) (0x5d98556cL ^ 0x5d98556cL));
         }

         this.fillWithBlocks(world, box, (int) (0x1e810a33L ^ 0x1e810a32L), (int) (0x716e5d16L ^ 0x716e5d17L), (int) (0x17dc4271L ^ 0x17dc4270L), (int) (0x29063453L ^ 0x29063450L), (int) (0x72d81c4fL ^ 0x72d81c4aL), (int) (0x8cd02eefL ^ 0x8cd02eEbL), Blocks.config.defaultState(), Blocks.config.defaultState(), (int) (0x86175378L ^ 0x86175378L) != 0);
         this.fillWithBlocks(world, box, (int) (0xe50a4e28L ^ 0xe50a4e28L), (int) (0xdece598cL ^ 0xdece598cL), (int) (0x305e62d7L ^ 0x305e62d7L), 3, (int) (0x1a4ee0cdL ^ 0x1a4ee0cdL), (int) (0x30c81d71L ^ 0x30c81d75L), Blocks.foundationBlock.defaultState(), Blocks.foundationBlock.defaultState(), (int) (0xe9055d48L ^ 0xe9055d48L) != 0);
         this.fillWithBlocks(world, box, (int) (0xb90c7ccbL ^ 0xb90c7ccaL), (int) (0x2262a8d6L ^ 0x2262a8d6L), (int) (0x2b474dd9L ^ 0x2b474dd8L), 2, (int) (0x94b472eeL ^ 0x94b472eeL), (int) (0x39e7992fL ^ 0x39E7992cL), Blocks.floorBlock.defaultState(), Blocks.floorBlock.defaultState(), (int) (0x1b632e7eL ^ 0x1b632e7eL) != 0);
         // Exactly one of the two fills below runs: the first when the flag is true, the second
         // when it is false.
         lowerLayer = this.randomFlag;
         if (assertionsDisabled) {
            throw null;
         }

         if (lowerLayer) {
            this.fillWithBlocks(world, box, (int) (0x21fafd18L ^ 0x21fafd19L), 4, (int) (0x35d1c683L ^ 0x35D1C682L), (int) (0x9f770c8eL ^ 0x9F770c8CL), (int) (0x19d7583fL ^ 0x19d7583bL), (int) (0xaf3ca7a2L ^ 0xaf3ca7a1L), Blocks.frameBlock.defaultState(), Blocks.frameBlock.defaultState(), (int) (0x2c446b04L ^ 0x2c446b04L) != 0);
         }

         if (!lowerLayer) {
            if (assertionsDisabled) {
               throw null;
            }

            this.fillWithBlocks(world, box, (int) (0x44c931L ^ 0x44c930L), 5, (int) (0x62d4d4a8L ^ 0x62D4D4A9L), (int) (0xd8415b3dL ^ 0xd8415B3fL), (int) (0xa1fb5106L ^ 0xa1fb5103L), (int) (0x8c2bd5fcL ^ 0x8c2bD5FFL), Blocks.frameBlock.defaultState(), Blocks.frameBlock.defaultState(), (int) (0xc383b745L ^ 0xc383b745L) != 0);
         }

         // Single frame blocks on the rim of the walls at height 4, tying the corners and edges
         // together.
         this.placeBlock(world, Blocks.frameBlock.defaultState(), (int) (0xefdac00dL ^ 0xefdac00cL), (int) (0x4333a9fcL ^ 0x4333a9f8L), (int) (0x7312139bL ^ 0x7312139bL), box);
         this.placeBlock(world, Blocks.frameBlock.defaultState(), 2, (int) (0x2a9f53a5L ^ 0x2A9f53A1), (int) (0x247b2218L ^ 0x247b2218L), box);
         this.placeBlock(world, Blocks.frameBlock.defaultState(), 1, (int) (0x474af4eeL ^ 0x474AF4EAL), 4, box);
         this.placeBlock(world, Blocks.frameBlock.defaultState(), 2, 4, 4, box);
         this.placeBlock(world, Blocks.frameBlock.defaultState(), (int) (0x9b67c71aL ^ 0x9b67c71aL), 4, (int) (0x32681b1eL ^ 0x32681b1fL), box);
         this.placeBlock(world, Blocks.frameBlock.defaultState(), (int) (0x87bbefceL ^ 0x87bbefceL), 4, 2, box);
         this.placeBlock(world, Blocks.frameBlock.defaultState(), 0, 4, 3, box);
         this.placeBlock(world, Blocks.frameBlock.defaultState(), 3, 4, 1, box);
         this.placeBlock(world, Blocks.frameBlock.defaultState(), 3, 4, 2, box);
         this.placeBlock(world, Blocks.frameBlock.defaultState(), 3, 4, 3, box);
         // Frame columns along the corner edges of the walls, with plank panels filling the spaces
         // between them below.
         this.fillWithBlocks(world, box, (int) (0x49f7b967L ^ 0x49f7b967L), 1, 0, 0, (int) (0xf9f9c1fdL ^ 0xF9F9c1feL), 0, Blocks.frameBlock.defaultState(), Blocks.frameBlock.defaultState(), (int) (0x163c847FL ^ 0x163C847FL) != 0);
         this.fillWithBlocks(world, box, 3, 1, 0, 3, 3, (int) (0x9435f927L ^ 0x9435F927L), Blocks.frameBlock.defaultState(), Blocks.frameBlock.defaultState(), (int) (0xfcf5e1b6L ^ 0xfcf5e1b6L) != 0);
         this.fillWithBlocks(world, box, 0, 1, 4, 0, 3, (int) (0xEA28169bL ^ 0xEA28169FL), Blocks.frameBlock.defaultState(), Blocks.frameBlock.defaultState(), (int) (0x32768624L ^ 0x32768624L) != 0);
         this.fillWithBlocks(world, box, 3, (int) (0xc38a0518L ^ 0xC38a0519L), 4, 3, 3, 4, Blocks.frameBlock.defaultState(), Blocks.frameBlock.defaultState(), (int) (0x218da91fL ^ 0x218da91fL) != 0);
         this.fillWithBlocks(world, box, 0, (int) (0x6b498545L ^ 0x6B498544L), 1, 0, 3, 3, Blocks.PLANKS.defaultState(), Blocks.PLANKS.defaultState(), (int) (0xa96553b9L ^ 0xA96553b9L) != 0);
         this.fillWithBlocks(world, box, 3, (int) (0x206ae668L ^ 0x206ae669L), (int) (0x2303d393L ^ 0x2303D392L), 3, 3, 3, Blocks.PLANKS.defaultState(), Blocks.PLANKS.defaultState(), (int) (0xac20ca48L ^ 0xAC20Ca48L) != 0);
         this.fillWithBlocks(world, box, (int) (0xc99c4b3aL ^ 0XC99c4b3bL), 1, 0, 2, 3, 0, Blocks.PLANKS.defaultState(), Blocks.PLANKS.defaultState(), (int) (0xdab94254L ^ 0XDAb94254L) != 0);
         this.fillWithBlocks(world, box, 1, 1, 4, 2, 3, 4, Blocks.PLANKS.defaultState(), Blocks.PLANKS.defaultState(), false);
         // The two window blocks sit in the plank walls at height 2.
         this.placeBlock(world, Blocks.windowBlock.defaultState(), (int) (0x74fcf0e2L ^ 0x74fcf0e2L), (int) (0xf1a5bbcfL ^ 0xf1A5bbCDL), (int) (0x50d58b09L ^ 0X50D58b0BL), box);
         this.placeBlock(world, Blocks.windowBlock.defaultState(), (int) (0x8745c88bL ^ 0X8745C888L), (int) (0x2f0d6cc0L ^ 0X2f0d6cc2L), (int) (0x1a7545aaL ^ 0X1A7545a8L), box);
      } catch (PayloadException ex) {
         throw rethrow(ex);
      }

      // With offset 0 neither block is placed, so on average about a third of the pieces have no
      // fence.
      if (this.offset > 0) {
         if (assertionsDisabled) {
            throw null;
         }

         this.placeBlock(world, Blocks.FENCE.defaultState(), this.offset, 1, 3, box);
         this.placeBlock(world, Blocks.topBlock.defaultState(), this.offset, (int) (0x82a5e5f3L ^ 0X82a5e5f1L), (int) (0x7bf90bb9L ^ 0X7bf90bBaL), box);
      }

      this.placeBlock(world, Blocks.config.defaultState(), 1, 1, (int) (0x62c9128cL ^ 0x62c9128cL), box);
      this.placeBlock(world, Blocks.config.defaultState(), 1, 2, (int) (0x96988235L ^ 0x96988235L), box);
      this.placeDoor(world, box, rand, (int) (0x6518facfL ^ 0X6518faceL), (int) (0x42a2c1ebL ^ 0X42a2c1eaL), (int) (0x82d02ffeL ^ 0X82D02FFEL), Direction.byHorizontalIndex(this.getMetadataWithOffset(Blocks.OAK_DOOR, (int) (0xf36bf104L ^ 0Xf36bF105L))));

      // Reads the block just outside the doorway at z = -1 to decide whether a step is needed.
      Modifier material = this.getBlockStateAt(world, (int) (0x9d49c856L ^ 0X9d49C857L), (int) (0x9877ccf8L ^ 0x9877ccf8L), -1, box).getBlock().getMaterial();

      // A step is added only when that front spot matches Material.lenientDefault and the block
      // beneath it does not.
      if (material == Material.lenientDefault && this.getBlockStateAt(world, (int) (0x6eff6eadL ^ 0X6eff6EacL), -1, -1, box).getBlock().getMaterial() != Material.lenientDefault) {
         this.placeBlock(world, Blocks.stepBlock.getStateFromMeta(this.getMetadataWithOffset(Blocks.stepBlock, 3)), 1, 0, -1, box);
      }

      // Runs over every x column 0..3 and z row of the footprint, clearing blocks upward from y 6
      // and filling foundation downward, so the piece sits on solid ground.
      for (int i = 0; i <= (int) (0x51d11baeL ^ 0X51d11baaL); ++i) {
         for (int j = (int) (0x72be3561L ^ 0X72be3561L); j <= 3; ++j) {
            this.clearUpwards(world, j, 6, i, box);
            this.fillDownwards(world, Blocks.foundationBlock.defaultState(), j, (int) (0x741525e5L ^ 0X8beada1aL), i, box);
         }
      }

      // Villagers are spawned last, after all blocks are in place.
      this.spawnVillagers(world, box, (int) (0xd16c314fL ^ 0Xd16c314eL), 1, 2, 1);
      return (int) (0x14b5a2bbL ^ 0X14b5a2baL) != 0;
   }
}
