/*
 * Filters candidates for NearestTargetGoal3's world query. The goal's follow range and mob are
 * read on every check, so changes to them apply at once.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class TargetPredicate implements Predicate {
   final NearestTargetGoal3 goal;
   private static final long key = Bootstrap3.create(
           0x2de21406940848bdL ^ 0x453eb4a22feccdb8L,
           0x520f6f64f1086899L ^ 0xa96bb079c9eaef56L,
           MethodHandles.lookup().lookupClass()
        ).scale(0x27c4fe923ff8826eL ^ 0x27c42439866cb81fL);

   TargetPredicate(NearestTargetGoal3 goal) {
      super();
      this.goal = goal;
   }

   @Override
   public boolean apply(Object candidate) {
      // Every candidate must be a LivingEntity; anything else fails the cast.
      return this.isValidTarget((LivingEntity)candidate);
   }

   public boolean isValidTarget(LivingEntity candidate) {
      long seed = key ^ (0xa3e6c46430b08742L ^ 0xa3e6f4729cdf3fbeL);
      double range = this.goal.getFollowRange();
      if(candidate.isSneaking()) {
         // Sneaking shortens the allowed distance by about a fifth, so a follow range of 16
         // becomes about 12.8.
         range *= 0.800000011920929D;
      }

      if(candidate.isInvisible()) {
         return false;
      } else if(candidate.getDistanceToEntity(NearestTargetGoal3.getMob(this.goal)) > range) {
         return false;
      } else if(!AbstractAiTask.canAttack(NearestTargetGoal3.getMob(this.goal), candidate, false, true)) {
         return false;
      } else {
         return true;
      }
   }
}
