/*
 * Places a chest, filled from a list of entries, near a position: generate first adjusts the
 * height, then makes random tries around the result. It walks down through blocks of two
 * materials, moves pos by stepY, then looks for an air spot with a solid top beneath. On the first
 * match it writes the chest state, fills the tile entity when it is a Repeater, and puts the
 * Blocks.Settings state on each fitting horizontal neighbour. All writes use flag 2, and nothing
 * is written when Flags.modeFlag() is nonzero.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class GroupSpreadRule extends AbstractTickRule {
   public static boolean checksDisabled;
   /**
    * Passed with entries to SpawnGroupEntry.spawnIntoChest to fill the placed chest.
    */
   private final int itemCount;
   private final List entries;
   private static final long key = Bootstrap3.create(0xd43395f2f68a859L ^ 0x5a8b8b1b2761d3d0L, 0x8dcc8fd532f3f39aL ^ 0xd6e08a9d4dd78878L, MethodHandles.lookup().lookupClass()).scale(0x6b4ff5d60b9592abL ^ 0x6b4fb9d1e6b75686L);

   private static PayloadException passThrough(PayloadException e) {
      return e;
   }

   /**
    * The implicit super call leaves notifyNeighbors false, but generate writes through
    * setBlockState directly anyway.
    */
   public GroupSpreadRule(List entries, int itemCount) {
      this.entries = entries;
      this.itemCount = itemCount;
   }

   @Override
   public boolean generate(World world, Random random, BlockPos pos) {
      // Read once; when nonzero, every path below ends in return false without writing, because
      // either the height test fails or the try loop breaks before its first write.
      int mode = Flags.modeFlag();
      int y;

      // move down while the block here has one of the two skipped materials
      while (true) {
         int minY;
         check: {
            bottom: {
               Block block;
               if ((block = world.getBlockState(pos).getBlock()).getMaterial() != Material.lenientDefault
                  && block.getMaterial() != Material.joinedModifier) {
                  break bottom;
               }

               y = pos.getY();
               minY = 1;
               if (mode != 0) {
                  break check;
               }

               if (checksDisabled) {
                  throw passThrough(null);
               }

               // At y 1 the walk stops and goes on to the tries; at y 0 or below generate returns
               // false at the y < minY test.
               if (y <= minY) {
                  break bottom;
               }

               if (checksDisabled) {
                  throw passThrough(null);
               }

               pos = pos.stepDown();
               continue;
            }

            y = pos.getY();
            if (mode != 0) {
               break;
            }

            minY = 1;
            if (checksDisabled) {
               throw passThrough(null);
            }
         }

         // Example: starting at y 64 with skipped-material blocks from 64 down to 61 and another
         // block at 60, the walk ends at 60 and passes this test.
         if (y < minY) {
            return false;
         }

         // After the height checks, pos moves by stepY and attempt restarts at 0, so the tries
         // centre on the position next to where the walk stopped.
         pos = pos.stepY();
         y = 0;
         break;
      }

      // y is always 0 here unless mode is nonzero, in which case the loop ends without a write.
      int attempt = y;

      // Up to four tries at spots offset -3..3 on x and z and -2..2 on y from pos. A spot counts
      // only if empty with a solid top at the block below.
      while (attempt < 4) {
         BlockPos spot = pos.offsetBy(
            random.nextInt(4) - random.nextInt(4),
            random.nextInt(3) - random.nextInt(3),
            random.nextInt(4) - random.nextInt(4)
         );
         if (mode != 0) {
            break;
         }

         // A filled spot costs a try; only the first spot that is air with a solid top below is
         // used.
         boolean empty = world.isAirBlock(spot);
         if (checksDisabled) {
            throw passThrough(null);
         }

         if (!empty) {
            attempt++;
            continue;
         }

         if (checksDisabled) {
            throw passThrough(null);
         }

         boolean solid = World.hasSolidTop(world, spot.stepDown());
         if (checksDisabled) {
            throw passThrough(null);
         }

         if (!solid) {
            attempt++;
            continue;
         }

         if (checksDisabled) {
            throw passThrough(null);
         }

         // The chest state goes in first; the tile entity read next is filled only when it is a
         // Repeater, and otherwise the chest stays empty.
         world.setBlockState(spot, Blocks.CHEST.defaultState(), 2);
         if (checksDisabled) {
            throw passThrough(null);
         }

         TileEntity entity = world.getTileEntity(spot);
         if (entity instanceof Repeater) {
            SpawnGroupEntry.spawnIntoChest(random, this.entries, (Repeater)entity, this.itemCount);
            if (checksDisabled) {
               throw passThrough(null);
            }
         }

         // Each of the four neighbours is tested the same way as the spot itself (air with a solid
         // top below) and gets the Blocks.Settings state; neighbours that fail are skipped without
         // changing the result.
         BlockPos east = spot.east();
         BlockPos west = spot.west();
         BlockPos north = spot.north();
         BlockPos south = spot.south();

         boolean fits = world.isAirBlock(west);
         if (fits) {
            if (checksDisabled) {
               throw passThrough(null);
            }

            fits = World.hasSolidTop(world, west.stepDown());
            if (checksDisabled) {
               throw passThrough(null);
            }

            if (fits) {
               if (checksDisabled) {
                  throw passThrough(null);
               }

               world.setBlockState(west, Blocks.Settings.defaultState(), 2);
               if (checksDisabled) {
                  throw passThrough(null);
               }
            }
         }

         fits = world.isAirBlock(east);
         if (fits) {
            if (checksDisabled) {
               throw passThrough(null);
            }

            fits = World.hasSolidTop(world, east.stepDown());
            if (checksDisabled) {
               throw passThrough(null);
            }

            if (fits) {
               if (checksDisabled) {
                  throw passThrough(null);
               }

               world.setBlockState(east, Blocks.Settings.defaultState(), 2);
               if (checksDisabled) {
                  throw passThrough(null);
               }
            }
         }

         fits = world.isAirBlock(north);
         if (fits) {
            if (checksDisabled) {
               throw passThrough(null);
            }

            fits = World.hasSolidTop(world, north.stepDown());
            if (checksDisabled) {
               throw passThrough(null);
            }

            if (fits) {
               if (checksDisabled) {
                  throw passThrough(null);
               }

               world.setBlockState(north, Blocks.Settings.defaultState(), 2);
               if (checksDisabled) {
                  throw passThrough(null);
               }
            }
         }

         fits = world.isAirBlock(south);
         if (fits) {
            if (checksDisabled) {
               throw passThrough(null);
            }

            fits = World.hasSolidTop(world, south.stepDown());
            if (checksDisabled) {
               throw passThrough(null);
            }

            if (fits) {
               if (checksDisabled) {
                  throw passThrough(null);
               }

               world.setBlockState(south, Blocks.Settings.defaultState(), 2);
               if (checksDisabled) {
                  throw passThrough(null);
               }
            }
         }

         // Success is reported after the first placed chest whatever happened to the neighbours,
         // so each call places at most one chest.
         return true;
      }

      // Reached when all four tries fail or mode is nonzero.
      return false;
   }
}
