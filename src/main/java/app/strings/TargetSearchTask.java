/*
 * Picks the nearest entity of a given class around a mob and makes it the mob's attack target. The
 * filter chains a null check, the optional caller predicate and the inherited canStart check.
 * findTarget applies that filter together with Predicates2.IS_RIDING to the entities in a box,
 * sorts them with DistanceComparator and keeps the first, and start hands that entity to
 * setAttackTarget.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.Collections;
import java.util.List;

public class TargetSearchTask extends AbstractAiTask {
     protected final Class targetType;

     /**
      * Divisor of a random gate in findTarget. With 10, a search runs on about one call in ten,
      * and zero or less runs it on every call.
      */
     private final int range;

     protected final DistanceComparator comparator;

     protected Predicate filter;

     protected LivingEntity target;

     public TargetSearchTask(Mob mob, Class targetType, boolean b1, boolean b2) {
         // Defaults to a range of 10 and no extra predicate.
         this(mob, targetType, 10, b1, b2, (Predicate)null);
     }

     public TargetSearchTask(Mob mob, Class targetType, int range, boolean b1, boolean b2, Predicate predicate) {
         super(mob, b1, b2);
         this.targetType = targetType;
         this.range = range;
         this.comparator = new DistanceComparator(mob);
         this.setPriority(1);
         this.filter = new Predicate() {

             public boolean apply(LivingEntity input) {
                 // Null input is rejected. A caller predicate, when given, must accept before
                 // canStart is asked with false.
                 return input == null ? false : (predicate != null && !predicate.apply(input) ? false : canStart((LivingEntity) input, false));
             }

             @Override
             public boolean apply(Object input) {
                 return this.apply((LivingEntity) input);
             }
         };
     }

     @Override
     public boolean findTarget() {
         if(this.range > 0 && this.mob.getRandom().nextInt(this.range) != 0) {
             return false;
         } else {
             double maxRange = this.getMaxRange();
             // The box grows by getMaxRange on x and z but only by 4 on y.
             List targetList = this.mob.world.getEntitiesOfType(this.targetType, this.mob.getBoundingBox().expand(maxRange, 4.0D, maxRange), Predicates.and(this.filter, Predicates2.IS_RIDING));
             Collections.sort(targetList, this.comparator);
             if(targetList.isEmpty()) {
                 return false;
             }
             // After sorting, index 0 is the nearest match.
             this.target = (LivingEntity) targetList.get(0);
             return true;
         }
     }

     @Override
     public void start() {
         this.mob.setAttackTarget(this.target);
         super.start();
     }

     public TargetSearchTask(Mob mob, Class targetType, boolean b1) {
         // Same as the four-argument constructor with b2 set to false.
         this(mob, targetType, b1, false);
     }
 }
