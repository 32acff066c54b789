package app.strings;

import java.lang.invoke.MethodHandles;

public class ThresholdFilter
  extends ImageFilter
{
  private static final long seed = Bootstrap3.create(0x1630ae045eaf1e88L ^ 0x46e18d1ef7db1f80L, 0x4cbb0ebe3b010644L ^ 0xcb6e2e9f7da86fedL, MethodHandles.lookup().lookupClass()).scale(0xeea7c0b3c9a86082L ^ 0xeea709091718d9feL);
  
  public ThresholdFilter(long seedValue, ImageFilter parent)
  {
    super(seedValue);
    this.parent = parent;
  }
  
  @Override
  public int[] sampleRegion(int x, int z, int width, int height)
  {
    long l = seed ^ (0x4fc83f27b2bddfadL ^ 0x4fc83450504c47baL);
    // The parent is read with a one-cell border on every side, so output cell (dx, dz) sits at
    // (dx+1, dz+1) in rows that are width + 2 wide.
    int[] parentValues = parent.sampleRegion(x - 1, z - 1, width + 2, height + 2);
    int flag = Flags.secondary();
    int[] result = ArrayFactory.borrow(width * height);
    if (flag != 0)
    {
      // keeps rolling at the first cell until the roll is not below the height
      int roll = 0;
      while (roll < height)
      {
        if (width <= 0) {
          return result;
        }
        setPositionSeed(x, z);
        int firstValue = parentValues[(1 + (width + 2))];
        roll = nextInt(57);
      }
      return result;
    }
    for (int dz = 0; dz < height; dz++) {
      for (int dx = 0; dx < width; dx++)
      {
        // The roll is seeded from the cell's world coordinates, not its offset in the region.
        setPositionSeed(dx + x, dz + z);
        int value = parentValues[(dx + 1 + (dz + 1) * (width + 2))];
        // Only plains cells (id 1, Biome.sandMesa) can change, with a one-in-57 chance, to that id
        // plus 128. All other values pass through unchanged.
        if ((nextInt(57) == 0) && (value == Biome.sandMesa.id)) {
          result[(dx + dz * width)] = (Biome.sandMesa.id + 128);
        } else {
          result[(dx + dz * width)] = value;
        }
      }
    }
    return result;
  }
}
