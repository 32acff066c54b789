package app.strings;

/**
 * Marks this StoneSlabBlock subtype as the double form by making isDouble return true.
 */
public class TransparentBlock extends StoneSlabBlock {
   @Override
   public boolean isDouble() {
      return true;
   }
}
