package app.strings;

/** A pine: a tall bare trunk under a short, narrow crown of spruce leaves. */
public class EmptyBiome2 extends CommonFeature {
   public EmptyBiome2() {
      super(false, 7, 5, woodOf(1), leavesOf(1), false, 1, 3, 1);
   }
}
