package app.strings;

import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

final class BoxComparator
implements Comparator {
   final Position key;

   BoxComparator(Position position) {
      this.key = position;
   }

   @Override
   public int compare(Object object, Object object2) {
      return this.compareByKey((Entity2)object, (Entity2)object2);
   }

   /**
    * Sorts nearest first by squared distance to key; equal distances compare as 0, keeping their
    * relative order only if the sort is stable.
    */
   public int compareByKey(Entity2 entity, Entity2 entity2) {
      return ComparisonChain.start().compare(entity.getDistanceSq(this.key), entity2.getDistanceSq(this.key)).result();
   }
}
