package app.strings;

public class SlabBlock extends ColoredBlock {
   @Override
   public boolean isDouble() {
      return true;
   }
}
