/*
 * Builds the starting grid with no parent. Each cell is 1 when nextInt(10) gives 0 and 0
 * otherwise, drawn after setPositionSeed gets the cell's absolute coordinates.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class RegionReader
  extends ImageFilter
{
  private static final long seed = Bootstrap3.create(0x361f3b8b4bc679faL ^ 0x82850eceb53c1aaL, 0xc2f002d4c75e6958L ^ 0xc2a8b61fb2f841b8L, MethodHandles.lookup().lookupClass()).scale(0x4b4880a2814c18e6L ^ 0x4b480b55d861bc4bL);
  
  public RegionReader(long seedValue)
  {
    super(seedValue);
  }
  
  @Override
  public int[] sampleRegion(int x, int z, int width, int height)
  {
    long l = seed ^ (0xcc85b2c0893e9166L ^ 0xcc85f94a2d744922L);
    int[] result = ArrayFactory.borrow(width * height);
    for (int dz = 0; dz < height; dz++) {
      for (int dx = 0; dx < width; dx++)
      {
        setPositionSeed(x + dx, z + dz);
        int value = nextInt(10) == 0 ? 1 : 0;
        result[(dx + dz * width)] = value;
      }
    }
    // the origin is always set when it lies inside the region
    if ((x > -width) && (x <= 0) && (z > -height) && (z <= 0)) {
      // The origin sits at offset (-x, -z) inside the region. For x = -2, z = -1 and width 4, it
      // lands at index 2 + 1*4 = 6.
      result[(-x + -z * width)] = 1;
    }
    return result;
  }
}
