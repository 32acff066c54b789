/*
 * Marks this StoneSlab2Block subtype as the double form by making isDouble return true.
 */
package app.strings;

public class ConductiveBlock extends StoneSlab2Block {
   @Override
   public boolean isDouble() {
      return true;
   }
}
