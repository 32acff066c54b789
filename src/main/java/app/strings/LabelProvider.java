package app.strings;

/** The crash report's entry for how often the tracker sends an entity's updates; its text is toString. */
class LabelProvider {
   final EntityTracker tracker;
   final int updatePeriod;

   LabelProvider(EntityTracker tracker, int updatePeriod) {
      this.tracker = tracker;
      this.updatePeriod = updatePeriod;
   }

   @Override
   public String toString() {
      String text = "Once per " + this.updatePeriod + " ticks";
      return this.updatePeriod == Integer.MAX_VALUE ? "Maximum (" + text + ")" : text;
   }
}
