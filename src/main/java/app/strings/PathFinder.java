/*
 * Picks a random block position around a mob by sampling candidate offsets, filtering them and
 * keeping the one with the highest cost score. findPointNear and findPointAround each compute a
 * horizontal reference vector, store it in the shared static cachedCenter, and pass it to
 * searchPoint; findPoint passes null so no direction filter applies. searchPoint draws every
 * random number from the mob's own Random and returns null when no candidate survives filtering.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class PathFinder {
   /**
    * Overwritten on each findPointNear or findPointAround call and shared by every caller.
    */
   private static Vector3 cachedCenter = new Vector3(0.0D, 0.0D, 0.0D);


   private static final long seed = Bootstrap3.create(0xdadb35df589148e8L ^ 0x5362d022afed32acL, 0xe9ed650e7ba24626L ^ 0xde0ad4df8de879efL, MethodHandles.lookup().lookupClass()).scale(0x4c1745549b840ffeL ^ 0x4c17eb2a267d7a24L);
   private static boolean assertionsOff;


   public static Vector3 findPointNear(Mob mob, int baseDistance, int verticalRange, Vector3 target) {
      // The vector from the mob to the target, so kept candidates lie on the target's side.
      cachedCenter = target.subtractComponents(mob.posX, mob.posY, mob.posZ);
      return searchPoint(mob, baseDistance, verticalRange, cachedCenter);
   }

   public static Vector3 findPointAround(Mob mob, int baseDistance, int verticalRange, Vector3 direction) {
      // The mob position minus the direction, so candidates are biased along that difference
      // rather than toward the direction.
      cachedCenter = (new Vector3(mob.posX, mob.posY, mob.posZ)).minus(direction);
      return searchPoint(mob, baseDistance, verticalRange, cachedCenter);
   }

   private static Vector3 searchPoint(Mob mob, int baseDistance, int verticalRange, Vector3 targetOffset) {
      long localSeed = seed ^ (0xb365163a226a7fa2L ^ 0xb3657dabe5be1690L);
      Random random = mob.getRandom();
      int found = (int) ((long) -505866650 ^ -505866650);
      int bestX = (int) ((long) -30442635 ^ -30442635);
      int bestY = (int) ((long) 194944505 ^ 194944505);
      int bestZ = (int) ((long) -890335382 ^ -890335382);
      // Start low enough that any real cost replaces it, so the first accepted candidate is always
      // recorded.
      float bestScore = -99999.0F;
      int avoidPlayers = mob.isFarFromOthers() ? 1 : 0;
      if(avoidPlayers != 0) {
         if(assertionsOff) {
            throw null;
         }

         // Squared distance from the mob's floored position to its target block plus a margin; for
         // example with range 10 and baseDistance 6 it is compared against 16 squared, 256.
         double maxDistSqFromPlayer = mob.getTarget().distanceSquared((double)MathUtil.floor(mob.posX), (double)MathUtil.floor(mob.posY), (double)MathUtil.floor(mob.posZ)) + 4.0D;
         double minDistSqFromPlayer = mob.getRange() + baseDistance;
         if(maxDistSqFromPlayer < minDistSqFromPlayer * minDistSqFromPlayer) {
            avoidPlayers = (int) ((long) -2018975343 ^ -2018975344);
            if(assertionsOff) {
               throw null;
            }
         } else {
            avoidPlayers = (int) ((long) -1162010731 ^ -1162010731);
            if(assertionsOff) {
               throw null;
            }
         }
      }

      for(int i = (int) ((long) 2015406468 ^ 2015406468); i < (int) ((long) -651065783 ^ -651065789); ++i) {
         // Each draw is scaled by the distance and shifted down by it, so offsets can be negative
         // and fall on either side of the mob.
         int xx = random.nextInt((int) ((long) -1643348589 ^ -1643348591) * baseDistance + (int) ((long) 640606995 ^ 640606994)) - baseDistance;
         int yy = random.nextInt((int) ((long) 1221050833 ^ 1221050835) * verticalRange + (int) ((long) 481551465 ^ 481551464)) - verticalRange;
         int zz = random.nextInt((int) ((long) -782005213 ^ -782005215) * baseDistance + (int) ((long) 1820300458 ^ 1820300459)) - baseDistance;
         if(targetOffset != null) {
            // Offsets pointing against the given direction are skipped
            boolean dirInvalid = !(xx * targetOffset.x + zz * targetOffset.z >= 0.0D);
            if(dirInvalid) {
               continue;
            }
         }

         boolean isFar = mob.isFarFromOthers();
         // Far-away mobs are nudged toward the target: if the mob is east of the target centre, xx
         // shrinks, moving the candidate back toward it; the same holds on z.
         if(isFar && baseDistance > (int) ((long) -705953043 ^ -705953044)) {
            if(assertionsOff) {
               throw null;
            }

            BlockPos center = mob.getTarget();
            if(mob.posX > center.getCenterX()) {
               xx -= random.nextInt(baseDistance / (int) ((long) -419239806 ^ -419239808));
            } else {
               xx += random.nextInt(baseDistance / (int) ((long) -1975914692 ^ -1975914690));
            }

            if(mob.posZ > center.getCenterZ()) {
               zz -= random.nextInt(baseDistance / (int) ((long) 1314359890 ^ 1314359888));
            } else {
               zz += random.nextInt(baseDistance / (int) ((long) 976801294 ^ 976801292));
            }
         }

         xx += MathUtil.floor(mob.posX);
         yy += MathUtil.floor(mob.posY);
         zz += MathUtil.floor(mob.posZ);

         BlockPos point = new BlockPos(xx, yy, zz);
         // When the distance check set the flag, candidates outside the mob's allowed range are
         // discarded without scoring.
         if(avoidPlayers != 0 && !mob.isWithinRange(point)) {
            if(assertionsOff) {
               throw null;
            }
         } else {
            float score = mob.getCost(point);
            // A strict comparison keeps the earliest of several equal scores.
            if(score > bestScore) {
               bestScore = score;
               bestX = xx;
               bestY = yy;
               bestZ = zz;
               found = (int) ((long) 1474537296 ^ 1474537297);
            }
         }
      }

      if(found == 0) {
         // No candidate passed the direction and range filters, so callers must handle a null
         // result.
         return null;
      } else {
         if(assertionsOff) {
            throw null;
         } else {
            return new Vector3(bestX, bestY, bestZ);
         }
      }
   }

   public static Vector3 findPoint(Mob mob, int baseDistance, int verticalRange) {
      return searchPoint(mob, baseDistance, verticalRange, null);
   }
}
