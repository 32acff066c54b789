package app.strings;

import java.util.List;
import java.util.Random;

/**
 * The dead end of a fortress corridor: a 5 x 10 x 8 box that the brick closes unevenly. The rows
 * are drawn from a random seeded once when the piece is made (and saved with it), so every chunk
 * the piece spans builds the same wall.
 */
public class SeededGenome extends BasePieceGenerator {
  private int seed;

  public SeededGenome() {
  }

  public SeededGenome(int genDepth, Random rand, Box bb, Direction facing) {
    super(genDepth);
    this.orientation = facing;
    this.boundingBox = bb;
    this.seed = rand.nextInt();
  }

  /** Null when the box is not eligible or overlaps a piece already placed. */
  public static SeededGenome create(List pieces, Random rand, int x, int y, int z, Direction facing, int genDepth) {
    Box bb = Box.createRotated(x, y, z, -1, -3, 0, 5, 10, 8, facing);
    if (!isEligible(bb) || StructurePiece.findIntersecting(pieces, bb) != null) {
      return null;
    }
    return new SeededGenome(genDepth, rand, bb, facing);
  }

  @Override
  public boolean generate(World world, Random rand, Box bb) {
    Random rows = new Random(this.seed);
    Table brick = Blocks.primary.getDefaultState();
    // the deck, two layers, each row of its own length
    for (int x = 0; x <= 4; ++x) {
      for (int y = 3; y <= 4; ++y) {
        int length = rows.nextInt(8);
        this.fillWithBlocks(world, bb, x, y, 0, x, y, length, brick, brick, false);
      }
    }
    // the railings on both edges
    int length = rows.nextInt(8);
    this.fillWithBlocks(world, bb, 0, 5, 0, 0, 5, length, brick, brick, false);
    length = rows.nextInt(8);
    this.fillWithBlocks(world, bb, 4, 5, 0, 4, 5, length, brick, brick, false);
    // the underside thins out downwards
    for (int x = 0; x <= 4; ++x) {
      length = rows.nextInt(5);
      this.fillWithBlocks(world, bb, x, 2, 0, x, 2, length, brick, brick, false);
    }
    for (int x = 0; x <= 4; ++x) {
      for (int y = 0; y <= 1; ++y) {
        length = rows.nextInt(3);
        this.fillWithBlocks(world, bb, x, y, 0, x, y, length, brick, brick, false);
      }
    }
    return true;
  }

  @Override
  protected void writeAdditional(CompoundTag tag) {
    super.writeAdditional(tag);
    tag.setInteger("Seed", this.seed);
  }

  @Override
  protected void readAdditional(CompoundTag tag) {
    super.readAdditional(tag);
    this.seed = tag.getInteger("Seed");
  }
}
