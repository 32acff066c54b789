/*
 * Mutable point with a fixed shape identifier and a fixed locked flag. The copy constructor takes
 * over the same shape reference and the current coordinates.
 */
package app.strings;

public class Position {
   private final ResourceIdentifier shape;
   private double posX;
   private double posY;
   private final boolean locked;

   public Position(Position position) {
      this.shape = position.shape;
      this.posX = position.posX;
      this.posY = position.posY;
      this.locked = position.locked;
   }

   public boolean isLocked() {
      return this.locked;
   }

   public ResourceIdentifier getShape() {
      return this.shape;
   }

   /**
    * Coordinates change whatever locked holds; the flag is only reported by isLocked.
    */
   public void setPosX(double posX) {
      this.posX = posX;
   }

   public void setPosY(double posY) {
      this.posY = posY;
   }

   public double getPosX() {
      return this.posX;
   }

   public double getPosY() {
      return this.posY;
   }

   public Position(ResourceIdentifier shape, double posX, double posY, boolean locked) {
      this.shape = shape;
      this.posX = posX;
      this.posY = posY;
      this.locked = locked;
   }
}
