/*
 * Builds a fixed 13 by 14 by 13 block structure piece. create first checks that a rotated box at
 * the requested spot is eligible and overlaps no piece already in the list, and only then
 * constructs the piece with that box and orientation. generate later writes the blocks in local
 * coordinates clipped to the box it is given, from the raised floor and walls down to the
 * foundation and the downward pillars, and addChildren requests two further pieces. The static
 * seed is set once at class load and read at the top of create and generate.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class MazeGenerator extends BasePieceGenerator
{
  /**
   * Public static flag that create and the stair loop of generate check before continuing.
   */
  public static boolean assertionsDisabled;
  /**
   * Set once in the static initializer; create and generate each XOR it with a constant into a
   * local.
   */
  private static final long seed;

  /**
   * Returns null when the box fails isEligible or intersects a piece already in list. Otherwise l
   * becomes the new piece's generation depth, and direction is both the box's rotation and the
   * piece's orientation.
   */
  public static MazeGenerator create(List list, Random random, int i, int j, int k, Direction direction, int l)
  {
    long seed0 = seed ^ (0x96037180191ab4a6L ^ 0x96034b4cd3929021L);
    // The 13, 14, 13 extent matches the local ranges generate writes into: 0 to 12 on x and z, and
    // 0 to 13 on y.
    Box boundingBox = Box.createRotated(i, j, k, -5, -3, 0, 13, 14, 13, direction);

    try
    {
        if(!isEligible(boundingBox)
            || StructurePiece.findIntersecting(list, boundingBox) != null) return null;
    }
    catch(PayloadException ex)
    {
        // A failure in either check leaves as the same PayloadException it arrived as.
        throw rethrow(ex);
    }

    if(assertionsDisabled)
      throw new NullPointerException();

    return new MazeGenerator(l, random, boundingBox, direction);
  }

  static {
      // The lookup class is this class; it goes to Bootstrap3.create with two constants, and that
      // object's mix yields seed.
      Class lookupClass = MethodHandles.lookup().lookupClass();
      Bootstrap3 mixer = Bootstrap3.create(0x6ebbc831ae5a98b5L ^ 0xba24ce1c434b9900L, 0x96307b93cc2be43eL ^ 0x1c39c06f15e17412L, lookupClass);
      seed = mixer.mix(0xa042570e1e4080a2L ^ 0xa042fce825f7c0f9L);
   }

  /**
   * Sets no orientation or box here, unlike the four-argument constructor that create uses.
   */
  public MazeGenerator()
  {
  }

  public MazeGenerator(int genDepth, Random random, Box boundingBox, Direction orientation)
  {
    super(genDepth);
    this.orientation = orientation;
    this.boundingBox = boundingBox;
  }

  /**
   * Returns true when the control flag is zero. With a non-zero flag every loop stops after its
   * first pass or before it starts, and the method returns false at the final pillar loop.
   */
  @Override
  public boolean generate(World flags, Random random, Box boundingbox)
  {
      long seed0 = seed ^ (0x5fb974d341921d5eL ^ 0x5fb91f2cc98d726bL);

    // Two-block floor at y 3 to 4 across the footprint; the next fill clears y 5 to 13 above it
    // before the walls go up.
    fillWithBlocks(flags, boundingbox, 0, 3, 0, 12, 4, 12, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 0, 5, 0, 12, 13, 12, Blocks.emptyBlock.defaultState(), Blocks.emptyBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 0, 5, 0, 1, 12, 12, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    // a non-zero control flag cuts the remaining steps short
    int flowFlag = Flags.controlFlag();

    fillWithBlocks(flags, boundingbox, 11, 5, 0, 12, 12, 12, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    // The back wall is built from three fills: x 2 to 4, x 8 to 10, and x 5 to 7 only from y 9 up.
    // This leaves a 3-wide, 4-high opening at x 5 to 7, y 5 to 8, and the three fills after it
    // repeat the pattern at z 0 to 1.
    fillWithBlocks(flags, boundingbox, 2, 5, 11, 4, 12, 12, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 8, 5, 11, 10, 12, 12, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 5, 9, 11, 7, 12, 12, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 2, 5, 0, 4, 12, 1, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 8, 5, 0, 10, 12, 1, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 5, 9, 0, 7, 12, 1, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    // Roof slab at y 11 to 12 over the interior, x and z 2 to 10.
    fillWithBlocks(flags, boundingbox, 2, 11, 2, 10, 12, 10, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    // Odd offsets 1 to 11 give six passes. Each pass adds fence windows at y 10 to 11 on all four
    // faces, and along the y 13 rim it puts wall at odd positions and fence at even ones.
    for(int offset = 1; offset <= 11; offset += 2)
    {
      fillWithBlocks(flags, boundingbox, offset, 10, 0, offset, 11, 0, Blocks.fenceBlock.defaultState(), Blocks.fenceBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, offset, 10, 12, offset, 11, 12, Blocks.fenceBlock.defaultState(), Blocks.fenceBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 0, 10, offset, 0, 11, offset, Blocks.fenceBlock.defaultState(), Blocks.fenceBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 12, 10, offset, 12, 11, offset, Blocks.fenceBlock.defaultState(), Blocks.fenceBlock.defaultState(), false);

      placeBlock(flags, Blocks.wallBlock.defaultState(), offset, 13, 0, boundingbox);

      placeBlock(flags, Blocks.wallBlock.defaultState(), offset, 13, 12, boundingbox);

      placeBlock(flags, Blocks.wallBlock.defaultState(), 0, 13, offset, boundingbox);

      placeBlock(flags, Blocks.wallBlock.defaultState(), 12, 13, offset, boundingbox);

      placeBlock(flags, Blocks.fenceBlock.defaultState(), offset + 1, 13, 0, boundingbox);

      placeBlock(flags, Blocks.fenceBlock.defaultState(), offset + 1, 13, 12, boundingbox);

      placeBlock(flags, Blocks.fenceBlock.defaultState(), 0, 13, offset + 1, boundingbox);

      placeBlock(flags, Blocks.fenceBlock.defaultState(), 12, 13, offset + 1, boundingbox);

      if(flowFlag != 0)
        break;
    }

    // Rim position 0 is never reached by the loop, whose even positions start at 2, so corner
    // fences are placed here.
    if(flowFlag == 0)
    {
      placeBlock(flags, Blocks.fenceBlock.defaultState(), 0, 13, 0, boundingbox);

      placeBlock(flags, Blocks.fenceBlock.defaultState(), 0, 13, 12, boundingbox);

      placeBlock(flags, Blocks.fenceBlock.defaultState(), 0, 13, 0, boundingbox);

      placeBlock(flags, Blocks.fenceBlock.defaultState(), 12, 13, 0, boundingbox);
    }

    // Fence posts at x 1 and x 11, y 7 to 8, on z 3, 5, 7 and 9; after the full run z ends at 11.
    int z = 3;
    while(z <= 9)
    {
      fillWithBlocks(flags, boundingbox, 1, 7, z, 1, 8, z, Blocks.fenceBlock.defaultState(), Blocks.fenceBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 11, 7, z, 11, 8, z, Blocks.fenceBlock.defaultState(), Blocks.fenceBlock.defaultState(), false);

      z += 2;
      if(flowFlag != 0)
        break;
    }

    // With a zero flag this is the stair metadata for offset 3; otherwise it is the post loop's
    // counter, 5 after its single pass.
    int stairMeta = flowFlag == 0 ? getMetadataWithOffset(Blocks.stairBlock, 3) : z;

    // A staircase three wide (x 5 to 7) climbs one block per step, from y 5 at z 4 to y 11 at z
    // 10. Beneath it, wall runs from y 5 up to step + 4 for z 5 to 8, and from y 8 for z 9 to 10.
    // From step 1 on, y 6 + step to 9 + step is cleared for headroom. Example: step 3 gives a
    // stair at y 8, z 7, solid y 5 to 7 below it and air from y 9 to 12.
    for(int step = 0; step <= 6; step++)
    {
      int stepZ = step + 4;
      if(flowFlag != 0)
        break;

      for(int x = 5; x <= 7; x++)
        placeBlock(flags, Blocks.stairBlock.withMeta(stairMeta), x, 5 + step, stepZ, boundingbox);

      if(stepZ >= 5 && assertionsDisabled)
        throw new NullPointerException();

      if(stepZ >= 5 && stepZ <= 8)
      {
        fillWithBlocks(flags, boundingbox, 5, 5, stepZ, 7, step + 4, stepZ, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);
      }
      else if(stepZ >= 9 && stepZ <= 10)
      {
        fillWithBlocks(flags, boundingbox, 5, 8, stepZ, 7, step + 4, stepZ, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);
      }

      if(step >= 1)
        fillWithBlocks(flags, boundingbox, 5, 6 + step, stepZ, 7, 9 + step, stepZ, Blocks.emptyBlock.defaultState(), Blocks.emptyBlock.defaultState(), false);
    }

    // One more stair row at y 12, z 11, which is exactly where step 7 of the pattern would fall.
    int x = 5;
    while(x <= 7)
    {
      placeBlock(flags, Blocks.stairBlock.withMeta(stairMeta), x, 12, 11, boundingbox);
      x++;
      if(flowFlag != 0)
        break;
    }

    // Holds the loop counter: 8 after the full run, 6 if it stopped after one pass. When the flag
    // is zero it is replaced by offset-0 metadata.
    int frontStairMeta = x;

    if(flowFlag == 0)
    {
      fillWithBlocks(flags, boundingbox, 5, 6, 7, 5, 7, 7, Blocks.fenceBlock.defaultState(), Blocks.fenceBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 7, 6, 7, 7, 7, 7, Blocks.fenceBlock.defaultState(), Blocks.fenceBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 5, 13, 12, 7, 13, 12, Blocks.emptyBlock.defaultState(), Blocks.emptyBlock.defaultState(), false);

      // Wall edging at y 5 framing two beds: x 2 to 3 and x 9 to 10 at the bed ends, plus x 2 and
      // x 10 along z 4 to 8.
      fillWithBlocks(flags, boundingbox, 2, 5, 2, 3, 5, 3, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 2, 5, 9, 3, 5, 10, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 2, 5, 4, 2, 5, 8, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 9, 5, 2, 10, 5, 3, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 9, 5, 9, 10, 5, 10, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

      fillWithBlocks(flags, boundingbox, 10, 5, 4, 10, 5, 8, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

      frontStairMeta = getMetadataWithOffset(Blocks.stairBlock, 0);
    }

    // Stairs at x 4 use offset-1 metadata and those at x 8 use frontStairMeta, both on z 2 to 3
    // and 9 to 10.
    int sideStairMeta = getMetadataWithOffset(Blocks.stairBlock, 1);

    placeBlock(flags, Blocks.stairBlock.withMeta(sideStairMeta), 4, 5, 2, boundingbox);

    placeBlock(flags, Blocks.stairBlock.withMeta(sideStairMeta), 4, 5, 3, boundingbox);

    placeBlock(flags, Blocks.stairBlock.withMeta(sideStairMeta), 4, 5, 9, boundingbox);

    placeBlock(flags, Blocks.stairBlock.withMeta(sideStairMeta), 4, 5, 10, boundingbox);

    placeBlock(flags, Blocks.stairBlock.withMeta(frontStairMeta), 8, 5, 2, boundingbox);

    placeBlock(flags, Blocks.stairBlock.withMeta(frontStairMeta), 8, 5, 3, boundingbox);

    placeBlock(flags, Blocks.stairBlock.withMeta(frontStairMeta), 8, 5, 9, boundingbox);

    placeBlock(flags, Blocks.stairBlock.withMeta(frontStairMeta), 8, 5, 10, boundingbox);

    // Soil replaces the floor at y 4 under x 3 to 4 and x 8 to 9, z 4 to 8, with NETHER_WART set
    // on top at y 5.
    fillWithBlocks(flags, boundingbox, 3, 4, 4, 4, 4, 8, Blocks.soilBlock.defaultState(), Blocks.soilBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 8, 4, 4, 9, 4, 8, Blocks.soilBlock.defaultState(), Blocks.soilBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 3, 5, 4, 4, 5, 8, Blocks.NETHER_WART.defaultState(), Blocks.NETHER_WART.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 8, 5, 4, 9, 5, 8, Blocks.NETHER_WART.defaultState(), Blocks.NETHER_WART.defaultState(), false);

    // Foundation: a plus-shaped slab at y 2, plus two-high arms at y 0 to 1 reaching each edge.
    // The centre, x 4 to 8 by z 4 to 8, stays unfilled below y 2.
    fillWithBlocks(flags, boundingbox, 4, 2, 0, 8, 2, 12, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 0, 2, 4, 12, 2, 8, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 4, 0, 0, 8, 1, 3, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 4, 0, 9, 8, 1, 12, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 0, 0, 4, 3, 1, 8, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    fillWithBlocks(flags, boundingbox, 9, 0, 4, 12, 1, 8, Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), false);

    // Columns from y -1 downward under the arm ends: x 4 to 8 at z 0 to 2, mirrored at z 10 to 12.
    // The next loop does x 0 to 2 and x 10 to 12 at z 4 to 8.
    for(int pillarX = 4; pillarX <= 8; pillarX++)
    {
      if(flowFlag != 0)
        break;

      for(int pillarZ = 0; pillarZ <= 2; pillarZ++)
      {
        fillDownwards(flags, Blocks.wallBlock.defaultState(), pillarX, -1, pillarZ, boundingbox);

        fillDownwards(flags, Blocks.wallBlock.defaultState(), pillarX, -1, 12 - pillarZ, boundingbox);
      }
    }

    for(int pillarX = 0; pillarX <= 2; pillarX++)
    {
      if(flowFlag != 0)
        return false;

      for(int pillarZ = 4; pillarZ <= 8; pillarZ++)
      {
        fillDownwards(flags, Blocks.wallBlock.defaultState(), pillarX, -1, pillarZ, boundingbox);

        fillDownwards(flags, Blocks.wallBlock.defaultState(), 12 - pillarX, -1, pillarZ, boundingbox);
      }
    }

    return true;
  }

  /**
   * Calls placeNextPiece twice on the parent cast to SlotGroup, with offsets 5, 3 and 5, 11; a
   * parent of any other type makes the cast throw ClassCastException.
   */
  @Override
  public void addChildren(StructurePiece piece, List list, Random random)
  {
    placeNextPiece((SlotGroup)piece, list, random, 5, 3, true);
    placeNextPiece((SlotGroup)piece, list, random, 5, 11, true);
  }
  /**
   * Returns rather than throws, so the catch site can write throw rethrow(ex) and end that path.
   */
  private static PayloadException rethrow(PayloadException exc) {
     return exc;
  }
}
