package app.strings;

/** A great jungle tree: a trunk two blocks wide, base plus up to extra blocks tall, hung with vines. */
public class JungleGenerator extends CommonFeature {
   public JungleGenerator(boolean notify, int baseHeight, int extraHeight, int woodKind, int leavesKind) {
      super(notify, baseHeight, extraHeight, woodOf(woodKind), leavesOf(leavesKind), true, 2, 4, 3);
   }
}
