package app.strings;

/** An acacia: a short trunk under a flat, wide crown. */
public class SavannaGenerator extends CommonFeature {
   public SavannaGenerator(boolean notify) {
      super(notify, 5, 3, woodOf(4), leavesOf(4), false, 1, 2, 3);
   }
}
