package javax.vecmath;

/**
 * A vector of three doubles (x, y, z as a, b, c).
 */
public class P extends E {
   public P() {
   }

   public P(double x, double y, double z) {
      this.a(x, y, z);
   }

   public P(F t) {
      this.a(t.a, t.b, t.c);
   }
}
