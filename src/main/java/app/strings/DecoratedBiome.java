/*
 * Defines a biome whose constructor flag picks between two variants. One has a treesPerChunk of 2
 * and no hostile spawn; the other has 50 and one hostile spawn entry. The surface pass runs the
 * parent's builder first, then places one scattered feature and up to 50 clusters near the chunk.
 * Spawn selection picks among several generator types through chained random rolls, and the stored
 * flag decides the last branch.
 */
package app.strings;

import java.util.Random;

public class DecoratedBiome extends Biome {

   /**
    * Kept so getSpawnEntry can skip the final three-way roll for the custom variant.
    */
   private boolean isCustom;

   public DecoratedBiome(int id, boolean custom) {
      super(id);
      this.isCustom = custom;
      if(custom) {
         this.surfaceBuilder.treesPerChunk = 2;
      } else {
         this.surfaceBuilder.treesPerChunk = 50;
      }

      this.surfaceBuilder.grassPerChunk = 25;
      this.surfaceBuilder.flowersPerChunk = 4;
      if(!custom) {
         this.monsterSpawns.add(new ClassBinding(EntityHostile.class, 2, 1, 1));
      }

      this.creatureSpawns.add(new ClassBinding(Arrow2.class, 10, 4, 4));
   }

   @Override
   public AbstractTickRule createFeatureCfg(Random random) {
      // One roll in four yields the fern palette; the other three yield grass.
      return (AbstractTickRule)(random.nextInt(4) == 0?new ScatterFeature6(Palette.FERN):new ScatterFeature6(Palette.GRASS));
   }

   @Override
   public void buildSurface(World world, Random random, BlockPos pos) {
      super.buildSurface(world, random, pos);
      int exitFlag = Flags.exitFlag();
      // Offsets of 8 to 23 on x and z. dy ranges from zero to just under twice the top Y at that
      // column, so a top Y of 64 gives 0..127. nextInt needs a positive bound, so a top Y of zero
      // or less makes it throw.
      int dx = random.nextInt(16) + 8;
      int dz = random.nextInt(16) + 8;
      int dy = random.nextInt(world.getTopPosition(pos.offsetBy(dx, 0, dz)).getY() * 2);
      BlockPos target = pos.offsetBy(dx, dy, dz);
      ScatterFeature5 scatter = new ScatterFeature5();
      scatter.generate(world, random, target);

      MutationOperator cluster = new MutationOperator();

      // Each attempt drops a cluster at y 128 over a fresh x/z offset, and a nonzero exitFlag
      // stops the loop after the first attempt.
      for(int attempt = 0; attempt < 50; ++attempt) {
         int cx = random.nextInt(16) + 8;
         int cz = random.nextInt(16) + 8;
         BlockPos spot = pos.offsetBy(cx, 128, cz);
         cluster.generate(world, random, spot);
         if(exitFlag != 0) {
            break;
         }
      }

   }

   @Override
   public AbstractGenerator getSpawnEntry(Random random) {
      // For the default variant this gives 10% branched tree, 45% cluster, 15% ScatterFeature4 and
      // 30% CommonFeature. The custom variant gets 10%, 45% and 45% CommonFeature. The
      // CommonFeature's second argument is 4 to 10.
      int roll = random.nextInt(10);
      if(roll == 0) {
         return this.branchedTreeFeature;
      }
      roll = random.nextInt(2);
      if(roll == 0) {
         return new ClusterFeature(BlockStates.PRIMARY.getMeta(), BlockStates.SECONDARY.getMeta());
      }
      if(this.isCustom) {
         return new CommonFeature(false, 4 + random.nextInt(7), CommonFeature.woodOf(BlockStates.PRIMARY.getMeta()), CommonFeature.leavesOf(BlockStates.PRIMARY.getMeta()), true);
      }
      roll = random.nextInt(3);
      if(roll == 0) {
         return new ScatterFeature4(false, 10, 20, BlockStates.PRIMARY.getMeta(), BlockStates.PRIMARY.getMeta());
      } else {
         return new CommonFeature(false, 4 + random.nextInt(7), CommonFeature.woodOf(BlockStates.PRIMARY.getMeta()), CommonFeature.leavesOf(BlockStates.PRIMARY.getMeta()), true);
      }
   }

}
