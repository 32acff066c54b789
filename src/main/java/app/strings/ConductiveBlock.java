package app.strings;

public class ConductiveBlock extends HeaderKey {
   @Override
   public boolean isDouble() {
      return true;
   }
}
