package app.strings;

/** A dark oak: a trunk two blocks wide under a broad crown. */
public class CanopyGenerator extends CommonFeature {
   public CanopyGenerator(boolean notify) {
      super(notify, 6, 3, woodOf(5), leavesOf(5), false, 2, 3, 3);
   }
}
