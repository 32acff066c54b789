/*
 * Scatters cactus columns at random spots around pos in generate. Each attempt picks a nearby
 * cell, and if that cell is air it stacks cactus upward for a random number of blocks, checking
 * placement at the base cell each time.
 */
package app.strings;

import java.util.Random;

public class ScatterFeature
  extends AbstractTickRule
{
  @Override
  public boolean generate(World world, Random r, BlockPos pos)
  {
    for (int i = (int)((long)541370261^541370261); i < (int)((long)1679304451^1679304457); i++) {
      // Each axis offset is the difference of two independent nextInt draws, so offsets cluster
      // near pos and thin out toward the edges.
      BlockPos plantPos = pos.offsetBy(

        r.nextInt((int)((long)-960081231^-960081223)) - r.nextInt((int)((long)1805824906^1805824898)), 

        r.nextInt((int)((long)80983849^80983853)) - r.nextInt((int)((long)324504617^324504621)), 

        r.nextInt((int)((long)1364132162^1364132170)) - r.nextInt((int)((long)1461535632^1461535640)));
      
      if (world.isAirBlock(plantPos))
      {
        // The inner nextInt bounds the outer one, which skews heights toward short columns.
        int distance = (int)((long)1672066614^1672066615) + r.nextInt(r.nextInt((int)((long)-766924442^-766924443)) + (int)((long)-686272459^-686272460));
        for (int c = (int)((long)913608805^913608805); c < distance; c++) {
          if (Blocks.CACTUS.canPlaceBlockAt(world, plantPos)) {
            world.setBlockState(plantPos.offsetY(c), Blocks.CACTUS.getDefaultState(), (int)((long)853508670^853508668));
          }
        }
      }
    }
    
    return (int)((long)180697812^180697813)!=0;
  }
}
