/*
 * Maps each parent cell on its own, with no border sampling: values of zero or below become 0, and
 * positive values are replaced by a new random draw.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class PositiveClampFilter
  extends ImageFilter
{
  private static final long seed = Bootstrap3.create(0x76122ef3ec680173L ^ 0x6f0240ac27d4fcf7L, 0x4ca357e8b562ef9fL ^ 0x1fff0cb95da51bf7L, MethodHandles.lookup().lookupClass()).scale(0x3e841ce9c8522beL ^ 0x3e82ed0c2ddb279L);
  
  public PositiveClampFilter(long seedValue, ImageFilter parent)
  {
    super(seedValue);
    this.parent = parent;
  }
  
  @Override
  public int[] sampleRegion(int x, int z, int width, int height)
  {
    long l = seed ^ (0xd24e215dde48f41cL ^ 0xd24e282894bfbddeL);
    int[] parentValues = parent.sampleRegion(x, z, width, height);
    int[] result = ArrayFactory.borrow(width * height);
    for (int dz = 0; dz < height; dz++) {
      for (int dx = 0; dx < width; dx++)
      {
        // setPositionSeed runs for every cell, including cells that end up 0, before the branch
        // decides whether to draw.
        setPositionSeed(dx + x, dz + z);
        int value = parentValues[(dx + dz * width)];
        if (value <= 0) {
          value = 0;
        } else {
          // For example, a parent value of 5 becomes nextInt(299999) + 2, and the +2 offset keeps
          // the result off 0 and 1 whenever the draw is non-negative.
          value = nextInt(299999) + 2;
        }
        result[(dx + dz * width)] = value;
      }
    }
    return result;
  }
}
