package app.strings;

/**
 * The part of a world that a path search may look at: CellGrid, the chunks of a box around the mob,
 * under the name that the path navigator uses.
 */
public class SearchArea extends CellGrid {
   public SearchArea(World world, BlockPos from, BlockPos to, int margin) {
      super(world, from, to, margin);
   }
}
