/*
 * Orders entities by ascending squared distance from the fixed block position key, so a sort puts
 * the nearest entity first; compare casts both arguments to Entity2.
 */
package app.strings;

import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

final class BoxComparator
implements Comparator {
   final BlockPos key;

   BoxComparator(BlockPos position) {
      this.key = position;
   }

   @Override
   public int compare(Object object, Object object2) {
      return this.compareByKey((Entity2)object, (Entity2)object2);
   }

   public int compareByKey(Entity2 entity, Entity2 entity2) {
      return ComparisonChain.start().compare(entity.distanceSquaredTo(this.key), entity2.distanceSquaredTo(this.key)).result();
   }
}
