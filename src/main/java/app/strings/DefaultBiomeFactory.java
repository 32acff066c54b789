package app.strings;

/** A spruce: a tall trunk under a long, narrow crown. */
public class DefaultBiomeFactory extends CommonFeature {
   public DefaultBiomeFactory(boolean notify) {
      super(notify, 6, 4, woodOf(1), leavesOf(1), false, 1, 5, 2);
   }
}
