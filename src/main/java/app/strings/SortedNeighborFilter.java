/*
 * Marks cells that differ from their surroundings. Each value is first folded by clampChannel,
 * then an output cell is -1 when its folded center equals all four orthogonal neighbours, and
 * Biome.coldTaiga.id otherwise. Like the other padded filters, it samples the parent with a
 * one-cell border, so the region it requests is two cells larger each way.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SortedNeighborFilter
  extends ImageFilter
{
  private static final long seed = Bootstrap3.create(0xe3539bddde4b2586L ^ 0x957445300d4b79aL, 0xf2cac99645c2ae66L ^ 0xd48464331d39ff8fL, MethodHandles.lookup().lookupClass()).scale(0x7755d67b366ee997L ^ 0x7755ea10e0a83b25L);
  
  public SortedNeighborFilter(long seedValue, ImageFilter parent)
  {
    super(seedValue);
    this.parent = parent;
  }
  
  /**
   * Values below 2, negatives included, pass through unchanged. Values of 2 and above fold to 2 or
   * 3 by their lowest bit, so 7 gives 3 and 4 gives 2, and such neighbours compare only by that
   * parity.
   */
  private int clampChannel(int value)
  {
    long l = seed ^ (0x6bc4c7679c4317d3L ^ 0x6bc493dab2f1012bL);
    if (value >= 2) {
      return 2 + (value & 1);
    }
    return value;
  }
  
  @Override
  public int[] sampleRegion(int x, int z, int width, int height)
  {
    long l = seed ^ (0x6130d1f05124affaL ^ 0x61309f66482bd318L);
    int parentX = x - 1;
    int parentZ = z - 1;
    int parentWidth = width + 2;
    int[] parentValues = parent.sampleRegion(parentX, parentZ, parentWidth, height + 2);
    int[] result = ArrayFactory.borrow(width * height);
    for (int dz = 0; dz < height; dz++) {
      for (int dx = 0; dx < width; dx++)
      {
        int west = clampChannel(parentValues[(dx + (dz + 1) * parentWidth)]);
        int east = clampChannel(parentValues[(dx + 2 + (dz + 1) * parentWidth)]);
        int north = clampChannel(parentValues[(dx + 1 + dz * parentWidth)]);
        int south = clampChannel(parentValues[(dx + 1 + (dz + 2) * parentWidth)]);
        int center = clampChannel(parentValues[(dx + 1 + (dz + 1) * parentWidth)]);
        // cells matching all four neighbours get -1, all others the fixed id
        if ((center == west) && (center == north) && (center == east) && (center == south)) {
          result[(dx + dz * width)] = -1;
        } else {
          result[(dx + dz * width)] = Biome.coldTaiga.id;
        }
      }
    }
    return result;
  }
}
