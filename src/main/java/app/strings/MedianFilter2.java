/*
 * Grows isolated zero patches: each output cell copies its parent cell, and a cell whose parent
 * value and four orthogonal neighbours are all zero may be turned to 1. The parent is sampled with
 * a one-cell border, so every output cell has all four neighbours.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class MedianFilter2
  extends ImageFilter
{
  private static final long seed = Bootstrap3.create(0x45fee30c6687f036L ^ 0xf773524c538fcafdL, 0xd8f7182c912b1ac3L ^ 0x352574804d9cfac2L, MethodHandles.lookup().lookupClass()).scale(0xe6895f447e5aea30L ^ 0xe6892f6c7df899ebL);
  
  public MedianFilter2(long seedValue, ImageFilter parent)
  {
    super(seedValue);
    this.parent = parent;
  }
  
  @Override
  public int[] sampleRegion(int x, int z, int width, int height)
  {
    long l = seed ^ (0x4d9c78b223d0de35L ^ 0x4d9c33a847270138L);
    int parentX = x - 1;
    int parentZ = z - 1;
    int parentWidth = width + 2;
    // The padded region makes the parent row stride width + 2. For width 3 the stride is 5, so
    // cell (0,0) reads its center at index 6, north at 1, west at 5, east at 7 and south at 11.
    int[] parentValues = parent.sampleRegion(parentX, parentZ, parentWidth, height + 2);
    int[] result = ArrayFactory.borrow(width * height);
    for (int dz = 0; dz < height; dz++) {
      for (int dx = 0; dx < width; dx++)
      {
        int north = parentValues[(dx + 1 + dz * (width + 2))];
        int east = parentValues[(dx + 2 + (dz + 1) * (width + 2))];
        int west = parentValues[(dx + (dz + 1) * (width + 2))];
        int south = parentValues[(dx + 1 + (dz + 2) * (width + 2))];
        int center = parentValues[(dx + 1 + (dz + 1) * parentWidth)];
        result[(dx + dz * width)] = center;
        setPositionSeed(dx + x, dz + z);
        // a cell surrounded by zeros becomes 1 half of the time
        if ((center == 0) && (north == 0) && (east == 0) && (west == 0) && (south == 0) && (nextInt(2) == 0)) {
          result[(dx + dz * width)] = 1;
        }
      }
    }
    return result;
  }
}
