/*
 * Builds a 6x6 column-shaped structure piece, 15 blocks tall in its starting box, that settles
 * onto the terrain on its first successful generate call and then spawns a room beside each of its
 * four sides. The constructor fixes the footprint, generate places the blocks, and addChildren
 * links the neighbouring rooms.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class RoadPiece
  extends AreaFeature
{
  public static boolean tampered;
  private static final long seed = Bootstrap3.forClass(0x7B528135745AEA02L ^ 0xC03888419D5C02D4L, 0x8905F6CE1DDF423FL ^ 0xA0181DECC5B006D5L, MethodHandles.lookup().lookupClass()).derive(0xD7A0F881641C10DBL ^ 0xD7A0947098F8D4E4L);
  
  public RoadPiece(StructureStart start, int depth, Random random, int x, int z)
  {
    super(start, depth);
    long key = seed ^ (0x970E80F4FCADAB86L ^ 0x970EE359EF77B7A2L);
    this.orientation = Direction.Plane.HORIZONTAL.randomDirection(random);
    // Every branch assigns the same box, so orientation never changes the footprint: x to x+5, z
    // to z+5, y 64 to 78.
    switch (EnumOrdinalMap.directionCases[this.orientation.ordinal()])
    {
    case 1: 
    case 2: 
      this.boundingBox = new Box(x, 64, z, x + 6 - 1, 78, z + 6 - 1);
      if (tampered) {
        throw null;
      }
      break;
    default: 
      this.boundingBox = new Box(x, 64, z, x + 6 - 1, 78, z + 6 - 1);
    }
  }
  
  public RoadPiece() {}
  
  @Override
  public boolean generate(World flags, Random random, Box box)
  {
    long key = seed ^ (0xCF2D9A0E60459CF2L ^ 0xCF2DFFE16C6E55A7L);
    // A negative count means the piece has not yet been placed on the ground, so later calls skip
    // the height lookup and reuse the shifted box.
    if (this.count < 0)
    {
      if (tampered) {
        throw null;
      }
      this.count = averageHeight(flags, box);
      if (tampered) {
        throw null;
      }
      // If no height could be measured, nothing is built and true is still returned, so the next
      // call tries again.
      if (this.count < 0)
      {
        if (tampered) {
          throw null;
        }
        return true;
      }
      // Shifts the box so its top sits 3 above the measured height; with count 70 and maxY 78 the
      // shift is -5, giving maxY 73.
      this.boundingBox.translate(0, this.count - this.boundingBox.maxY + 3, 0);
    }
    fillWithBlocks(flags, box, 1, 0, 1, 4, 12, 4, Blocks.cobblestone.defaultState(), Blocks.INNER_FILL.defaultState(), false);
    placeBlock(flags, Blocks.OPENING.defaultState(), 2, 12, 2, box);
    placeBlock(flags, Blocks.OPENING.defaultState(), 3, 12, 2, box);
    placeBlock(flags, Blocks.OPENING.defaultState(), 2, 12, 3, box);
    placeBlock(flags, Blocks.OPENING.defaultState(), 3, 12, 3, box);
    // Posts at the four corners of the 4x4 core, levels 13 and 14, hold up the cap filled at level
    // 15.
    placeBlock(flags, Blocks.POST.defaultState(), 1, 13, 1, box);
    placeBlock(flags, Blocks.POST.defaultState(), 1, 14, 1, box);
    placeBlock(flags, Blocks.POST.defaultState(), 4, 13, 1, box);
    placeBlock(flags, Blocks.POST.defaultState(), 4, 14, 1, box);
    placeBlock(flags, Blocks.POST.defaultState(), 1, 13, 4, box);
    placeBlock(flags, Blocks.POST.defaultState(), 1, 14, 4, box);
    placeBlock(flags, Blocks.POST.defaultState(), 4, 13, 4, box);
    placeBlock(flags, Blocks.POST.defaultState(), 4, 14, 4, box);
    fillWithBlocks(flags, box, 1, 15, 1, 4, 15, 4, Blocks.cobblestone.defaultState(), Blocks.cobblestone.defaultState(), false);
    // Ring around the edge of the 6x6 footprint
    for (int z = 0; z <= 5; z++)
    {
      for (int x = 0; x <= 5; x++)
      {
        // Only the 20 edge cells of the 36 get the rim at level 11, with the space above them
        // cleared.
        if ((x == 0) || (x == 5) || (z == 0) || (z == 5))
        {
          placeBlock(flags, Blocks.RIM.defaultState(), x, 11, z, box);
          clearUpwards(flags, x, 12, z, box);
          if (tampered) {
            throw null;
          }
        }
      }
    }
    return true;
  }
  
  @Override
  public void addChildren(StructurePiece piece, List pieces, Random random)
  {
    // Each room starts one block outside a face, 4 below the top, offset one along that face;
    // piece must be a StructureStart or the cast fails.
    RoomGenerator2.placeRoom((StructureStart)piece, pieces, random, this.boundingBox.minX - 1, this.boundingBox.maxY - 4, this.boundingBox.minZ + 1, Direction.WEST, getGenDepth());
    RoomGenerator2.placeRoom((StructureStart)piece, pieces, random, this.boundingBox.maxX + 1, this.boundingBox.maxY - 4, this.boundingBox.minZ + 1, Direction.EAST, getGenDepth());
    RoomGenerator2.placeRoom((StructureStart)piece, pieces, random, this.boundingBox.minX + 1, this.boundingBox.maxY - 4, this.boundingBox.minZ - 1, Direction.NORTH, getGenDepth());
    RoomGenerator2.placeRoom((StructureStart)piece, pieces, random, this.boundingBox.minX + 1, this.boundingBox.maxY - 4, this.boundingBox.maxZ + 1, Direction.SOUTH, getGenDepth());
  }
}
