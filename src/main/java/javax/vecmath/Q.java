package javax.vecmath;

/**
 * A vector of three floats (x, y, z as a, b, c).
 */
public class Q extends F {
   public Q() {
   }

   public Q(float x, float y, float z) {
      super(x, y, z);
   }

   public Q(float[] values) {
      super(values);
   }

   public Q(Q t) {
      super(t);
   }

   // Sets this vector to the cross product of v1 and v2.
   public final void a(Q v1, Q v2) {
      float x = v1.b * v2.c - v1.c * v2.b;
      float y = v2.a * v1.c - v2.c * v1.a;
      this.c = v1.a * v2.b - v1.b * v2.a;
      this.a = x;
      this.b = y;
   }

   // Normalizes this vector in place.
   public final void c() {
      float norm = (float) (1.0 / Math.sqrt(this.a * this.a + this.b * this.b + this.c * this.c));
      this.a *= norm;
      this.b *= norm;
      this.c *= norm;
   }

   // The dot product of this vector and v1.
   public final float a_5(Q v1) {
      return this.a * v1.a + this.b * v1.b + this.c * v1.c;
   }
}
