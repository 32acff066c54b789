/*
 * A mutable three-component double vector: the constructor sets all three coordinates, and each
 * can be read or replaced independently, without validation.
 */
package app.strings;

public class Vec3 {
   private double x;
   private double y;
   private double z;
   public static boolean assertionsDisabled;

   public void setY(double y) {
      this.y = y;
   }

   public void setX(double x) {
      this.x = x;
   }

   public void setZ(double z) {
      this.z = z;
   }

   public double getY() {
      return this.y;
   }

   public Vec3(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public double getZ() {
      return this.z;
   }

   public double getX() {
      return this.x;
   }
}
