/*
 * Defines a plus-shaped structure piece, 19 blocks wide on each horizontal side and 10 tall, made
 * of two crossing five-wide strips. `create` builds a rotated box and rejects it when it is
 * ineligible or overlaps an existing piece. `addChildren` then attaches further pieces forward, to
 * the right and to the left. `generate` fills the blocks layer by layer, clipped to the box it is
 * given. The constructors only set the inherited orientation and bounding box fields.
 */
package app.strings;

import java.util.List;
import java.util.Random;

public class LayoutPiece extends BasePieceGenerator {
  public static boolean assertionsDisabled;

  /**
   * Sets neither orientation nor bounding box, so both keep whatever the base class leaves.
   */
  public LayoutPiece() {
  }

  public LayoutPiece(int genDepth, Random rand, Box bb, Direction facing) {
    super(genDepth);
    this.orientation = facing;
    this.boundingBox = bb;
  }

  protected LayoutPiece(Random rand, int x, int z) {
    super(0);
    // Both switch branches build the same box, so the random facing changes only the orientation.
    // For example, x=16 and z=32 give x 16..34, y 64..73 and z 32..50.
    this.orientation = Direction.Plane.HORIZONTAL.pick(rand);
    switch (SwitchMapHolder.$SwitchMap$app$strings$Direction[this.orientation.ordinal()]) {
      case 1:
      case 2:
        this.boundingBox =
            new Box(x, 64, z, x + 19 - 1, 73, z + 19 - 1);
        if (LayoutPiece.assertionsDisabled) {
          throw null;
        }
        break;
      default:
        this.boundingBox =
            new Box(x, 64, z, x + 19 - 1, 73, z + 19 - 1);
        break;
    }
  }

  public static LayoutPiece create(List<StructurePiece> components, Random rand,
      int x, int y,
      int z, Direction facing,
      int genDepth) {
    // The sizes 19, 10, 19 match the 19 by 10 by 19 box that the random constructor builds; the
    // offsets -8, -3, 0 shift it from the given point before rotating by facing.
    Box bb =
        Box.createRotated(x, y, z, -8, -3, 0, 19, 10, 19, facing);

    // Returns null both here and on overlap, so callers must check for null before adding the
    // piece to the list.
    if (!LayoutPiece.isEligible(bb))
    {
      return null;
    }

    if (StructurePiece.findIntersecting(components, bb) != null)
    {
      return null;
    }
    if (LayoutPiece.assertionsDisabled) {
      throw null;
    }
    LayoutPiece piece = new LayoutPiece(genDepth, rand, bb, facing);
    if (LayoutPiece.assertionsDisabled) {
      throw null;
    }
    return piece;
  }

  @Override
  public void addChildren(StructurePiece componentIn, List listIn,
      Random rand) {
    // The cast assumes the parent is a SlotGroup; any other piece type throws ClassCastException.
    placeNextPiece((SlotGroup) componentIn, listIn, rand, 8, 3, false);

    placeNextPieceRight((SlotGroup) componentIn, listIn, rand, 3, 8, false);
    placeNextPieceLeft((SlotGroup) componentIn, listIn, rand, 3, 8, false);
  }

  @Override
  public boolean generate(World flags, Random rand, Box bb)
  {
    // The floor of both arms sits at y 3..4, with x 7..11 along z and z 7..11 along x.
    fillWithBlocks(flags, bb, 7, 3, 0, 11, 4, 18, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 0, 3, 7, 18, 4, 11, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);

    // The central three columns, y 5..7, are filled with Config, covering the full length of each
    // arm.
    fillWithBlocks(flags, bb, 8, 5, 0, 10, 7, 18, Blocks.Config.getDefaultState(),
        Blocks.Config.getDefaultState(), false);
    fillWithBlocks(flags, bb, 0, 5, 8, 18, 7, 10, Blocks.Config.getDefaultState(),
        Blocks.Config.getDefaultState(), false);

    // The y=5 edge lines stop at 7 and resume at 11 on each arm, so the crossing between them
    // stays open.
    fillWithBlocks(flags, bb, 7, 5, 0, 7, 5, 7, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 7, 5, 11, 7, 5, 18, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 11, 5, 0, 11, 5, 7, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 11, 5, 11, 11, 5, 18, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);

    fillWithBlocks(flags, bb, 0, 5, 7, 7, 5, 7, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 11, 5, 7, 18, 5, 7, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 0, 5, 11, 7, 5, 11, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 11, 5, 11, 18, 5, 11, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);

    // Each end steps down: y 2 reaches 6 rows in from each end (0..5, 13..18), and y 0..1 reaches
    // 4 rows (0..3, 15..18).
    fillWithBlocks(flags, bb, 7, 2, 0, 11, 2, 5, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 7, 2, 13, 11, 2, 18, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 7, 0, 0, 11, 1, 3, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 7, 0, 15, 11, 1, 18, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);

    // supports below both ends along the z axis
    for (int xx = 7; xx <= 11; xx++) {
      for (int zz = 0; zz <= 2; zz++) {
        placeBlock(flags, Blocks.primary.getDefaultState(), xx, -1, zz, bb);
        // 18 - zz mirrors the support, so zz=0 places blocks at both z 0 and z 18.
        placeBlock(flags, Blocks.primary.getDefaultState(), xx, -1, 18 - zz, bb);
      }

    }

    // Repeats the same stepped ends for the arm running along x.
    fillWithBlocks(flags, bb, 0, 2, 7, 5, 2, 11, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 13, 2, 7, 18, 2, 11, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 0, 0, 7, 3, 1, 11, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);
    fillWithBlocks(flags, bb, 15, 0, 7, 18, 1, 11, Blocks.primary.getDefaultState(),
        Blocks.primary.getDefaultState(), false);

    // supports below both ends along the x axis
    for (int xx = 0; xx <= 2; xx++) {
      for (int zz = 7; zz <= 11; zz++) {
        placeBlock(flags, Blocks.primary.getDefaultState(), xx, -1, zz, bb);
        placeBlock(flags, Blocks.primary.getDefaultState(), 18 - xx, -1, zz, bb);
      }

    }

    // Always reports success, whatever was clipped.
    return true;
  }
}
