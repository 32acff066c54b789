/*
 * Immutable integer 3D position, built from ints or from doubles passed through
 * MathHelper.floorDouble. Equality and hashing are by value, and ordering goes by y, then z, then
 * x. It also gives squared distances to points or cell centres and an integer cross product.
 */
package app.strings;

import com.google.common.base.Objects;

public class Vector3i implements Comparable {
   /**
    * Shared constant; it is safe to share because the fields are final.
    */
   public static final Vector3i ORIGIN = new Vector3i(0, 0, 0);
   private final int x;
   private final int y;
   private final int z;

   public Vector3i(double x, double y, double z) {
      this(MathHelper.floorDouble(x), MathHelper.floorDouble(y), MathHelper.floorDouble(z));
   }

   public Vector3i(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public int getX() {
      return x;
   }

   public int getY() {
      return y;
   }

   public int getZ() {
      return z;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof Vector3i)) {
         return false;
      }

      Vector3i vector = (Vector3i)obj;
      if (getX() != vector.getX()) {
         return false;
      }

      if (getY() != vector.getY()) {
         return false;
      }

      return getZ() == vector.getZ();
   }

   @Override
   public int hashCode() {
      // For (1,2,3) this is (2+3*31)*31+1 = 2946.
      return (getY() + getZ() * 31) * 31 + getX();
   }

   // Orders by y first, then z, then x.
   public int compareCoords(Vector3i other) {
      if (getY() != other.getY()) {
         return getY() - other.getY();
      }

      if (getZ() != other.getZ()) {
         return getZ() - other.getZ();
      }

      return getX() - other.getX();
   }

   @Override
   public String toString() {
      return Objects.toStringHelper(this).add("x", getX()).add("y", getY()).add("z", getZ()).toString();
   }

   public double distanceSquaredTo(Vector3i other) {
      return this.distanceSquared(other.getX(), other.getY(), other.getZ());
   }

   public double distanceSquaredToCenter(double x, double y, double z) {
      // Offsets each axis by 0.5 to measure from the cell's centre; from (0,0,0) to the point
      // (0,0,0) the result is 0.75.
      double dx = (double)getX() + 0.5D - x;
      double dy = (double)getY() + 0.5D - y;
      double dz = (double)getZ() + 0.5D - z;
      return dx * dx + dy * dy + dz * dz;
   }

   public double distanceSquared(double x, double y, double z) {
      double dx = (double)getX() - x;
      double dy = (double)getY() - y;
      double dz = (double)getZ() - z;
      return dx * dx + dy * dy + dz * dz;
   }

   public Vector3i cross(Vector3i other) {
      // Standard cross product in integers, e.g. (1,0,0) × (0,1,0) = (0,0,1).
      return new Vector3i(getY() * other.getZ() - getZ() * other.getY(), getZ() * other.getX() - getX() * other.getZ(), getX() * other.getY() - getY() * other.getX());
   }

   @Override
   public int compareTo(Object obj) {
      // Passing anything other than a Vector3i throws ClassCastException; the result is zero
      // exactly when equals is true.
      return this.compareCoords((Vector3i)obj);
   }
}
