/*
 * Rewrites a rectangle of integer biome ids by reading the parent filter's area with a one-cell
 * border and checking each cell's centre id against its four edge neighbours. Each cell runs
 * through an ordered chain: resolvePixel, then three writePixel calls, then the mesaBryce and
 * bambooJungle cases. The first rule that claims the cell writes its value and the later rules are
 * skipped; cells no rule claims keep their centre id. resolvePixel and writePixel share one
 * neighbour lookup and differ only in how strictly they compare, with areCompatible widening
 * biomesMatch by temperature group.
 */
package app.strings;

public class DitherFilter extends ImageFilter {

   public DitherFilter(long seed, ImageFilter parent) {
      super(seed);
      // filter reads every input from this parent, so it must be set before filter is called.
      this.parent = parent;
   }

   @Override
   public int[] filter(int x, int z, int width, int height) {
      // The parent area carries a one-cell border so every cell has four neighbours.
      int[] input = this.parent.filter(x - 1, z - 1, width + 2, height + 2);
      // output uses row stride width, while input uses width + 2.
      int[] output = ArrayFactory.borrow(width * height);

      for (int row = 0; row < height; ++row) {
         for (int col = 0; col < width; ++col) {
            // The seed is keyed on world coordinates (col + x, row + z), not local indices, and is
            // set before any rule runs.
            this.initSeed((long)(col + x), (long)(row + z));
            // With width 4, cell (0, 0) is at input index 0 + 1 + 1 * 6 = 7. Its up, left, right
            // and down neighbours are at 1, 6, 8 and 13.
            int center = input[col + 1 + (row + 1) * (width + 2)];
            // This rule runs first and matches the centre through biomesMatch, not equality, so a
            // cell it claims never reaches the exact-id rules below.
            if (this.resolvePixel(input, output, col, row, width, center, Biome.plainsMutated.id, Biome.coldBeach.id)) {
               continue;
            }

            // These three calls need the centre to equal the target exactly. mushroomShore and
            // beach cells both fall back to mushroomIsland.
            if (this.writePixel(input, output, col, row, width, center, Biome.mushroomShore.id, Biome.mushroomIsland.id)) {
               continue;
            }

            if (this.writePixel(input, output, col, row, width, center, Biome.beach.id, Biome.mushroomIsland.id)) {
               continue;
            }

            if (this.writePixel(input, output, col, row, width, center, Biome.forestVar.id, Biome.terrainLayerF.id)) {
               continue;
            }

            // By id (Biome's field names do not match their ids): 12 forest is the cold plains, 30
            // frozenRiverDef the cold taiga, 32 forestVar and 5 terrainLayerF the taigas.
            // A mesaBryce cell touching the cold plains on any side becomes iceSpikes.
            if (center == Biome.mesaBryce.id) {
               int up = input[col + 1 + (row + 1 - 1) * (width + 2)];
               int right = input[col + 1 + 1 + (row + 1) * (width + 2)];
               int left = input[col + 1 - 1 + (row + 1) * (width + 2)];
               int down = input[col + 1 + (row + 1 + 1) * (width + 2)];
               if (up == Biome.forest.id || right == Biome.forest.id || left == Biome.forest.id || down == Biome.forest.id) {
                  output[col + row * width] = Biome.iceSpikes.id;
               } else {
                  output[col + row * width] = center;
               }
            } else if (center == Biome.bambooJungle.id) {
               int up = input[col + 1 + (row + 1 - 1) * (width + 2)];
               int right = input[col + 1 + 1 + (row + 1) * (width + 2)];
               int left = input[col + 1 - 1 + (row + 1) * (width + 2)];
               int down = input[col + 1 + (row + 1 + 1) * (width + 2)];
               if (up == Biome.mesaBryce.id || right == Biome.mesaBryce.id || left == Biome.mesaBryce.id || down == Biome.mesaBryce.id
                     || up == Biome.frozenRiverDef.id || right == Biome.frozenRiverDef.id || left == Biome.frozenRiverDef.id || down == Biome.frozenRiverDef.id
                     || up == Biome.forest.id || right == Biome.forest.id || left == Biome.forest.id || down == Biome.forest.id) {
                  output[col + row * width] = Biome.sandMesa.id;
               } else if (up == Biome.stoneBeach.id || down == Biome.stoneBeach.id || right == Biome.stoneBeach.id || left == Biome.stoneBeach.id) {
                  output[col + row * width] = Biome.roofedForest.id;
               } else {
                  output[col + row * width] = center;
               }
            } else {
               output[col + row * width] = center;
            }
         }
      }

      return output;
   }

   /**
    * Matches the centre by biomesMatch; neighbours only need to be compatible with the target.
    */
   private boolean resolvePixel(int[] input, int[] output, int col, int row, int width, int center, int target, int replacement) {
      // It returns true once the centre matches, whether it keeps the centre or writes the
      // replacement, which ends the chain for this cell.
      if (!this.biomesMatch(center, target)) {
         return false;
      }

      int up = input[col + 1 + (row + 1 - 1) * (width + 2)];
      int right = input[col + 1 + 1 + (row + 1) * (width + 2)];
      int left = input[col + 1 - 1 + (row + 1) * (width + 2)];
      int down = input[col + 1 + (row + 1 + 1) * (width + 2)];
      // All four neighbours must pass; a single failing side writes the replacement.
      if (this.areCompatible(up, target) && this.areCompatible(right, target) && this.areCompatible(left, target) && this.areCompatible(down, target)) {
         output[col + row * width] = center;
      } else {
         output[col + row * width] = replacement;
      }

      return true;
   }

   /**
    * This is stricter than resolvePixel: the centre must equal the target, and each neighbour must
    * pass biomesMatch, with no temperature-group fallback.
    */
   private boolean writePixel(int[] input, int[] output, int col, int row, int width, int center, int target, int replacement) {
      if (center != target) {
         return false;
      }

      int up = input[col + 1 + (row + 1 - 1) * (width + 2)];
      int right = input[col + 1 + 1 + (row + 1) * (width + 2)];
      int left = input[col + 1 - 1 + (row + 1) * (width + 2)];
      int down = input[col + 1 + (row + 1 + 1) * (width + 2)];
      if (this.biomesMatch(up, target) && this.biomesMatch(right, target) && this.biomesMatch(left, target) && this.biomesMatch(down, target)) {
         output[col + row * width] = center;
      } else {
         output[col + row * width] = replacement;
      }

      return true;
   }

   private boolean areCompatible(int first, int second) {
      if (this.biomesMatch(first, second)) {
         return true;
      }

      Biome firstBiome = Biome.getBiome(first);
      Biome secondBiome = Biome.getBiome(second);
      // An id that getBiome cannot resolve is incompatible unless biomesMatch already accepted the
      // pair.
      if (firstBiome == null || secondBiome == null) {
         return false;
      }

      Biome.Precipitation firstGroup = firstBiome.getTemperatureGroup();
      Biome.Precipitation secondGroup = secondBiome.getTemperatureGroup();
      // The middle temperature group borders every group.
      return firstGroup == secondGroup || firstGroup == Biome.Precipitation.MIDDLE || secondGroup == Biome.Precipitation.MIDDLE;
   }
}
