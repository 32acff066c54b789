/*
 * Holds a 4x4 double matrix as sixteen public fields in row order and treats it as a 3D transform.
 * Each method that changes the matrix computes all sixteen new values first and passes them to the
 * private setter a, which writes every field at once. A matrix is usually reset with a_3 or set
 * from an axis and angle with b, combined with f, then applied to points with d.
 */
package javax.vecmath;

import java.io.Serializable;

/**
 * A 4x4 double matrix, row by row: a b c d / e f g h / i j k l / m n o p.
 */
public class k implements Serializable {
   public double a;
   public double b;
   public double c;
   public double d;
   public double e;
   public double f;
   public double g;
   public double h;
   public double i;
   public double j;
   public double k;
   public double l;
   public double m;
   public double n;
   public double o;
   public double p;

   public k() {
   }

   /**
    * Takes other's fields a through p in the same row order.
    */
   public k(l other) {
      this.a(other.a, other.b, other.c, other.d, other.e, other.f, other.g, other.h,
            other.i, other.j, other.k, other.l, other.m, other.n, other.o, other.p);
   }

   /**
    * Because every argument is evaluated before any field is written, callers such as f read only
    * the old entries and never half-updated ones, even when m is this matrix.
    */
   private void a(double a, double b, double c, double d, double e, double f, double g, double h,
         double i, double j, double k, double l, double m, double n, double o, double p) {
      this.a = a;
      this.b = b;
      this.c = c;
      this.d = d;
      this.e = e;
      this.f = f;
      this.g = g;
      this.h = h;
      this.i = i;
      this.j = j;
      this.k = k;
      this.l = l;
      this.m = m;
      this.n = n;
      this.o = o;
      this.p = p;
   }

   // Sets this matrix to the identity.
   public final void a_3() {
      this.a(1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0);
   }

   // Sets the rotation of this matrix from an axis and angle; the rest becomes the identity.
   public final void b(a rotation) {
      double length = Math.sqrt(rotation.a * rotation.a + rotation.b * rotation.b + rotation.c * rotation.c);
      // An axis shorter than 1e-10 cannot be normalized without dividing by nearly zero, so a zero
      // axis gives the identity whatever the angle.
      if (length < 1.0E-10) {
         this.a_3();
         return;
      }
      double x = rotation.a / length;
      double y = rotation.b / length;
      double z = rotation.c / length;
      // The angle in rotation.d is in radians, as Math.sin and Math.cos expect.
      double sin = Math.sin(rotation.d);
      double cos = Math.cos(rotation.d);
      double t = 1.0 - cos;
      // Example: axis (0,0,1) and angle pi/2 give x=0, y=0, z=1, cos=0, sin=1, t=1, so the first
      // two rows are (0,-1,0) and (1,0,0), which turns the point (1,0,0) into (0,1,0).
      this.a(t * x * x + cos, t * x * y - sin * z, t * x * z + sin * y, 0.0,
            t * x * y + sin * z, t * y * y + cos, t * y * z - sin * x, 0.0,
            t * x * z - sin * y, t * y * z + sin * x, t * z * z + cos, 0.0,
            0.0, 0.0, 0.0, 1.0);
   }

   // Multiplies this matrix by m on the right.
   public final void f(k m) {
      this.a(this.a * m.a + this.b * m.e + this.c * m.i + this.d * m.m,
            this.a * m.b + this.b * m.f + this.c * m.j + this.d * m.n,
            this.a * m.c + this.b * m.g + this.c * m.k + this.d * m.o,
            this.a * m.d + this.b * m.h + this.c * m.l + this.d * m.p,
            this.e * m.a + this.f * m.e + this.g * m.i + this.h * m.m,
            this.e * m.b + this.f * m.f + this.g * m.j + this.h * m.n,
            this.e * m.c + this.f * m.g + this.g * m.k + this.h * m.o,
            this.e * m.d + this.f * m.h + this.g * m.l + this.h * m.p,
            this.i * m.a + this.j * m.e + this.k * m.i + this.l * m.m,
            this.i * m.b + this.j * m.f + this.k * m.j + this.l * m.n,
            this.i * m.c + this.j * m.g + this.k * m.k + this.l * m.o,
            this.i * m.d + this.j * m.h + this.k * m.l + this.l * m.p,
            this.m * m.a + this.n * m.e + this.o * m.i + this.p * m.m,
            this.m * m.b + this.n * m.f + this.o * m.j + this.p * m.n,
            this.m * m.c + this.n * m.g + this.o * m.k + this.p * m.o,
            this.m * m.d + this.n * m.h + this.o * m.l + this.p * m.p);
   }

   // Transforms the point in place (rotation and translation).
   public final void d(P point) {
      // The bottom row m..p is never read, so no perspective divide happens; with the identity
      // rotation and d=5, point (1,0,0) becomes (6,0,0).
      double x = this.a * point.a + this.b * point.b + this.c * point.c + this.d;
      double y = this.e * point.a + this.f * point.b + this.g * point.c + this.h;
      // x and y sit in temporaries because point.a and point.b are still needed here.
      point.c = this.i * point.a + this.j * point.b + this.k * point.c + this.l;
      point.a = x;
      point.b = y;
   }
}
