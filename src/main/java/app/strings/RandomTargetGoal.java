/*
 * Scatters a configured block state around an origin. generate makes 64 random tries near the
 * origin and writes navigator at each try that passes three checks: the cell is air, it lies below
 * y 255 when the world's provider has no sky, and mob.canPlaceAt accepts it. setup, called by the
 * constructor, fixes both the mob used for the placement check and the state to write, so it runs
 * before any generate call.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class RandomTargetGoal extends AbstractTickRule {

   private Table navigator;
   public static boolean assertionsDisabled;
   private EnumOptionBase mob;
   private static final long key = Bootstrap3.create(0x7d4598f22726e578L ^ 0x52d461f55e0eccc4L, 0xda18632415291622L ^ 0x382ff203bfde7108L, MethodHandles.lookup().lookupClass()).scale(0x45920448548bd062L ^ 0x4592cc112df60ca3L);


   /**
    * Builds the written state from mob's default with its setting key set to choice; calling it
    * again replaces both fields for later generate calls.
    */
   public void setup(EnumOptionBase mob, Choice choice) {
      this.mob = mob;
      this.navigator = mob.getDefault().with(mob.getSettingKey(), choice);
   }

   public RandomTargetGoal(EnumOptionBase mob, Choice choice) {
      this.setup(mob, choice);
   }

   @Override
   public boolean generate(World world, Random random, BlockPos origin) {
      long localKey = key ^ (0xcd2ba0023fcac543L ^ 0xcd2bbd10b6c947afL);
      int attempt = 0;
      while(attempt < 64) {
         // Each offset is the difference of two draws, so x and z span -7 to 7 and y spans -3 to
         // 3, weighted toward zero; for example, draws of 6 and 2 give +4.
         BlockPos pos = origin.add(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));

         try {
            boolean empty = world.isAirBlock(pos);
            if(assertionsDisabled) {
               throw null;
            }

            if(empty) {
               if(assertionsDisabled) {
                  throw null;
               }

               boolean heightLimited = world.provider.hasNoSky();
               boolean inRange = true;
               if(assertionsDisabled) {
                  throw null;
               }

               // with a height limit only positions below y 255 qualify
               if(heightLimited) {
                  if(assertionsDisabled) {
                     throw null;
                  }

                  int y = pos.getY();
                  if(assertionsDisabled) {
                     throw null;
                  }

                  inRange = y < 255;
                  if(inRange && assertionsDisabled) {
                     throw null;
                  }
               }

               if(inRange) {
                  boolean canPlace = this.mob.canPlaceAt(world, pos);
                  if(assertionsDisabled) {
                     throw null;
                  }

                  if(canPlace) {
                     if(assertionsDisabled) {
                        throw null;
                     }

                     // Flag 2 is passed straight to setBlockState; the same position can be picked
                     // more than once across the 64 tries and simply receives the same state
                     // again.
                     world.setBlockState(pos, this.navigator, 2);
                     if(assertionsDisabled) {
                        throw null;
                     }
                  }
               }
            }
         } catch (PayloadException e) {
            throw unwrap(e);
         }

         ++attempt;
      }

      // Returns true after all 64 tries whether or not any block was written.
      return true;
   }

   /**
    * Returns its argument unchanged, so each catch rethrows the same PayloadException.
    */
   private static PayloadException unwrap(PayloadException exception) {
      return exception;
   }
}
