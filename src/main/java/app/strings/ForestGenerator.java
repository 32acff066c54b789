package app.strings;

/** A birch, taller when asked. */
public class ForestGenerator extends CommonFeature {
   public ForestGenerator(boolean notify, boolean tall) {
      super(notify, tall ? 10 : 5, 3, woodOf(2), leavesOf(2), false, 1, 4, 2);
   }
}
