/*
 * Defines a block lower than a full cube that owns a WanderingMob tile entity, which createSlot
 * creates. Harvesting it with a named stack copies the name onto that tile entity. Activating it
 * on the server opens the tile entity's GUI for the player. On random display ticks it scans a
 * ring of cells two blocks out and emits smoke toward bookshelves there, unless the cell halfway
 * between is not air.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class CampfireBlock extends AbstractThinBlock {
   private static final long key = Bootstrap3.create(0x96ce1b0bd3d61701L ^ 0x68c50f09e6ef7a75L, 0xb70177d2b3587a2L ^ 0x5837c795f0c1c1edL, MethodHandles.lookup().lookupClass()).scale(0xa18377ef58cd26d9L ^ 0xa183990e47a81a22L);
   public static boolean appeared;

   protected CampfireBlock() {
      super(Material.eagerModifier);
      // The top of the bounding box is at 0.75, so the shape is lower than a full cube, in line
      // with isFullShape returning false.
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.75F, 1.0F);
      this.setLightLevel(707290212 ^ 707290212);
      this.setCreativeTab(Category4.SECOND);
   }

   @Override
   public boolean isOpaque() {
      return (1553417457 ^ 1553417457) != 0;
   }

   @Override
   public int getRenderType() {
      return 1463866698 ^ 1463866697;
   }

   @Override
   public boolean isFullShape() {
      return (33579475 ^ 33579475) != 0;
   }

   @Override
   public void harvestBlock(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
      long localKey = key ^ (0x9e5b32e0bb802f56L ^ 0x9e5b4ce2f1322219L);
      super.harvestBlock(world, pos, state, placer, stack);
      if (stack.hasCustomName()) {
         TileEntity entity = world.getTileEntity(pos);
         // Only a WanderingMob tile entity takes the name; any other tile entity, or none, ends
         // the harvest here.
         if (!(entity instanceof WanderingMob)) {
            return;
         }

         ((WanderingMob)entity).setTargetName(stack.getCustomName());
         if (appeared) {
            throw null;
         }
      }
   }

   @Override
   public boolean onBlockActivated(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
      long localKey = key ^ (0xf786904e33243d36L ^ 0xf7869150c4c942bdL);
      // Both branches return true, so activation counts as handled on client and server, but only
      // the server opens the GUI.
      if (world.isRemote) {
         return (966296291 ^ 966296290) != 0;
      } else {
         TileEntity entity = world.getTileEntity(pos);
         if (entity instanceof WanderingMob) {
            player.displayGui((WanderingMob)entity);
            if (appeared) {
               throw null;
            }
         }

         return (-1232724077 ^ -1232724078) != 0;
      }
   }

   @Override
   public TileEntity createSlot(World world, int meta) {
      return new WanderingMob();
   }

   @Override
   public void randomDisplayTick(World world, BlockPos pos, BlockState state, Random random) {
      long localKey = key ^ (0xabe4a266b837e074L ^ 0xabe4df41ec8515caL);
      super.randomDisplayTick(world, pos, state, random);

      // dx and dz each run from -2 to 2, a 5 by 5 square around the block; with the skip below,
      // only its 16 border cells are visited.
      for (int dx = 1765282223 ^ -1765282223; dx <= (115401599 ^ 115401597); dx++) {
         for (int dz = -1292935334 ^ 1292935332; dz <= (-1559669879 ^ -1559669877); dz++) {
            if (appeared) {
               throw null;
            }

            // the inner rows only look at the two outer columns
            if (dx > (1946321321 ^ -1946321321) && dx < (1538454343 ^ 1538454341)) {
               if (appeared) {
                  throw null;
               }

               if (dz == (-582264498 ^ 582264497)) {
                  if (appeared) {
                     throw null;
                  }

                  dz = -1315758787 ^ -1315758785;
               }
            }

            // Each border cell has a 1 in 16 chance per call of being checked, and then dy 0 and
            // dy 1 are both tried.
            if (random.nextInt(-426243301 ^ -426243317) == 0) {
               if (appeared) {
                  throw null;
               }

               for (int dy = 77355936 ^ 77355936; dy <= (-1246094822 ^ -1246094821); dy++) {
                  BlockPos nearby = pos.offsetBy(dx, dy, dz);
                  if (world.getBlockState(nearby).getBlock() == Blocks.BOOKSHELF) {
                     if (appeared) {
                        throw null;
                     }

                     // The halfway cell comes from integer division, which truncates toward zero,
                     // and it is always at the campfire's own height: a shelf at dx 2, dz -1 tests
                     // offset (1, 0, 0).
                     if (!world.isAirAt(pos.offsetBy(dx / (1668586751 ^ 1668586749), 1375010272 ^ 1375010272, dz / (-1810291341 ^ -1810291343)))) {
                        if (appeared) {
                           throw null;
                        }

                        // If that block is not air, the remaining dy for this position are
                        // skipped.
                        break;
                     }

                     // Particles start half a block in and two blocks above the campfire. The last
                     // three doubles are the shelf offset with random jitter, and the vertical one
                     // is dy minus a value between 1 and 2.
                     world.spawnParticle(
                        ParticleType.CAMPFIRE_SMOKE,
                        pos.getX() + 0.5,
                        pos.getY() + 2.0,
                        pos.getZ() + 0.5,
                        dx + random.nextFloat() - 0.5,
                        dy - random.nextFloat() - 1.0F,
                        dz + random.nextFloat() - 0.5,
                        new int[-2115484997 ^ -2115484997]
                     );
                  }
               }
            }
         }
      }
   }
}
