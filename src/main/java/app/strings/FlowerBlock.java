/*
 * Implements a block with no item drop that moves itself. A touch or activation calls
 * spawnParticles, which tries up to 1000 random offsets for a target whose block has
 * Material.lenientDefault. On finding one, the server moves the block state there and the client
 * only draws a 128-particle trail between the two spots. Adding or placing the block schedules a
 * tick after the delay returned by getLightOpacity. That tick runs tryRespawn, which either spawns
 * a MinecartEntity carrying the block or removes it and places it where a downward walk stops.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Block that, when touched or activated, jumps to a random spot nearby, and on ticks moves along
 * down while SpreadBlock.canSpreadTo allows it.
 */
public class FlowerBlock extends Block {
   private static final long key = Bootstrap3.create(0xe47dce933fbabe86L ^ 0xade038afaff89f74L, 0xbe4a1bd1d2d80503L ^ 0xd7f14bf0dd6029eeL, MethodHandles.lookup().lookupClass()).scale(0x75d3d6eb4de2ece2L ^ 0x75d30267cfc26803L);
   public static boolean appeared;

   public FlowerBlock() {
      super(Material.dormantModifier);
      this.setBounds(0.0625F, 0.0F, 0.0625F, 0.9375F, 1.0F, 0.9375F);
   }

   @Override
   public int getLightOpacity(World world) {
      // This value is also the tick delay used by onBlockAdded and onPlace: -1361024797 ^
      // -1361024794 is 5.
      return (int)((long)-1361024797 ^ -1361024794);
   }

   @Override
   public boolean isFullShape() {
      return (1170641980 ^ 1170641980) != 0;
   }

   @Override
   public boolean isOpaque() {
      return (600843503 ^ 600843503) != 0;
   }

   @Override
   public Item getItemDrop(World world, BlockPos pos) {
      // Returning null means breaking the block yields no item.
      return null;
   }

   @Override
   public void onBlockAdded(World world, BlockPos pos, BlockState state, Block neighbor) {
      world.scheduleUpdate(pos, this, this.getLightOpacity(world));
   }

   @Override
   public void updateTick(World world, BlockPos pos, BlockState state, Random random) {
      this.tryRespawn(world, pos);
   }

   @Override
   public void onPlace(World world, BlockPos pos, BlockState state) {
      world.scheduleUpdate(pos, this, this.getLightOpacity(world));
   }

   @Override
   public boolean canConnectTo(WorldAccess world, BlockPos pos, Direction side) {
      // Returns true for every world, position and side.
      return (1768557977 ^ 1768557976) != 0;
   }

   @Override
   public void onEntityCollided(World world, BlockPos pos, Player player) {
      this.spawnParticles(world, pos);
   }

   @Override
   public boolean onBlockActivated(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
      this.spawnParticles(world, pos);
      // Evaluates to true, so activation counts as handled even when no target is found.
      return (486510148 ^ 486510149) != 0;
   }

   private void spawnParticles(World world, BlockPos pos) {
      long localKey = key ^ (0xbe8b07fdc2c61736L ^ 0xbe8b2153ed537ab5L);
      BlockState state = world.getBlockState(pos);
      // Acts only while the block at pos is still this one; the state read here is what gets
      // copied to the target.
      if (state.getBlock() == this) {
         int attempt = 1018903169 ^ 1018903169;
         do {
            // After 1000 failed picks it gives up silently and leaves the block in place.
            if (attempt >= (1895494278 ^ 1895493998)) {
               return;
            }

            // Each axis offset is the difference of two random draws. x and z use nextInt(16)
            // twice, giving -15 to 15, and y uses nextInt(8) twice, giving -7 to 7, with values
            // near 0 most likely.
            BlockPos target = pos.offsetBy(
               world.random.nextInt(1752440048 ^ 1752440032) - world.random.nextInt(1809577664 ^ 1809577680),
               world.random.nextInt(-45368120 ^ -45368128) - world.random.nextInt(466380307 ^ 466380315),
               world.random.nextInt(1283254248 ^ 1283254264) - world.random.nextInt(-2004276236 ^ -2004276252)
            );
            if (world.getBlockState(target).getBlock().material == Material.lenientDefault) {
               if (appeared) {
                  throw null;
               }

               boolean clientSide = world.isRemote;
               if (appeared) {
                  throw null;
               }

               // the client only draws the trail, the server moves the block
               if (clientSide) {
                  if (appeared) {
                     throw null;
                  }

                  // Draws 128 particles. progress picks a point on the line from target to pos. x
                  // and z then get a jitter of up to half a block either way plus 0.5 to centre on
                  // the block, and y gets a 0 to 1 jitter minus 0.5.
                  for (int particle = -405813777 ^ -405813777; particle < (891250065 ^ 891249937); particle++) {
                     double progress = world.random.nextDouble();
                     float velocityX = (world.random.nextFloat() - 0.5F) * 0.2F;
                     float velocityY = (world.random.nextFloat() - 0.5F) * 0.2F;
                     float velocityZ = (world.random.nextFloat() - 0.5F) * 0.2F;
                     double x = target.getX() + (pos.getX() - target.getX()) * progress + (world.random.nextDouble() - 0.5) * 1.0 + 0.5;
                     double y = target.getY() + (pos.getY() - target.getY()) * progress + world.random.nextDouble() * 1.0 - 0.5;
                     double z = target.getZ() + (pos.getZ() - target.getZ()) * progress + (world.random.nextDouble() - 0.5) * 1.0 + 0.5;
                     world.spawnParticle(ParticleType.SMOKE, x, y, z, velocityX, velocityY, velocityZ, new int[-2006654407 ^ -2006654407]);
                  }

                  return;
               }

               // The target is written before pos is removed, using the state read earlier, so the
               // same state ends up at the target.
               world.setBlockState(target, state, -1466188715 ^ -1466188713);
               world.removeBlock(pos);
               if (appeared) {
                  throw null;
               }

               return;
            }

            attempt++;
         } while (true);
      }
   }

   private void tryRespawn(World world, BlockPos pos) {
      long localKey = key ^ (0x26329a3693fafd40L ^ 0x263288913a7252c2L);
      // This only acts when the block below accepts spreading and pos is at y 0 or above.
      if (SpreadBlock.canSpreadTo(world, pos.stepDown()) && pos.getY() >= 0) {
         if (appeared) {
            throw null;
         }

         // range is 32, so the area checked reaches 32 blocks each way from pos.
         int range = -1097655430 ^ -1097655462;
         if (!SpreadBlock.enabled && world.isAreaLoaded(pos.offsetBy(-range, -range, -range), pos.offsetBy(range, range, range))) {
            if (appeared) {
               throw null;
            }

            // In this branch the block at pos is neither removed nor moved; the only change is the
            // added entity carrying the default state.
            world.spawnEntity(new MinecartEntity(world, pos.getX() + 0.5F, pos.getY(), pos.getZ() + 0.5F, this.getDefaultState()));
            if (appeared) {
               throw null;
            }
         } else {
            world.removeBlock(pos);

            // landing starts at pos itself, which was just cleared, so the walk tests pos first.
            BlockPos landing = pos;

            // Steps down until a position no longer accepts spreading or y reaches 0.
            while (SpreadBlock.canSpreadTo(world, landing) && landing.getY() > 0) {
               if (appeared) {
                  throw null;
               }

               landing = landing.stepDown();
               if (appeared) {
                  throw null;
               }
            }

            // If the walk ends at y 0, the block is never placed again and is gone after
            // removeBlock above; starting at y 5 with spreading allowed all the way down, landing
            // reaches 0 and nothing is set.
            if (landing.getY() > 0) {
               world.setBlockState(landing, this.getDefaultState(), -1979783546 ^ -1979783548);
               if (appeared) {
                  throw null;
               }
            }
         }
      }
   }
}
