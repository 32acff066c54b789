package app.strings;

/** A bush: one log under a low mound of leaves. */
public class ShrubGenerator extends CommonFeature {
   public ShrubGenerator(Table wood, Table leaves) {
      super(false, 1, 0, wood, leaves, false, 1, 2, 2);
   }
}
