package app.strings;

/**
 * The case numbers that a switch over a Direction uses: 1 for north, 2 for south, 0 (the default
 * case) for the rest.
 */
final class SwitchMapHolder {
   static final int[] $SwitchMap$app$strings$Direction = new int[Direction.values().length];

   private SwitchMapHolder() {
   }

   static {
      $SwitchMap$app$strings$Direction[Direction.NORTH.ordinal()] = 1;
      $SwitchMap$app$strings$Direction[Direction.SOUTH.ordinal()] = 2;
   }
}
