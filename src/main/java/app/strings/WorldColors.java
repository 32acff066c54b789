package app.strings;

/** The tree of swamps: an oak with a wide crown hung with vines. */
public class WorldColors extends CommonFeature {
   public WorldColors() {
      super(false, 5, 4, woodOf(0), leavesOf(0), true, 1, 4, 3);
   }
}
