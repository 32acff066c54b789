package app.strings;

public class TransparentBlock extends Biomes {
   @Override
   public boolean isDouble() {
      return true;
   }
}
