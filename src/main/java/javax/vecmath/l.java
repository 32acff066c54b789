package javax.vecmath;

import java.io.Serializable;

/**
 * A 4x4 float matrix, row by row: a b c d / e f g h / i j k l / m n o p.
 */
public class l implements Serializable {
   public float a;
   public float b;
   public float c;
   public float d;
   public float e;
   public float f;
   public float g;
   public float h;
   public float i;
   public float j;
   public float k;
   public float l;
   public float m;
   public float n;
   public float o;
   public float p;

   // Sets every element to zero.
   public final void a_5() {
      this.a = this.b = this.c = this.d = 0.0F;
      this.e = this.f = this.g = this.h = 0.0F;
      this.i = this.j = this.k = this.l = 0.0F;
      this.m = this.n = this.o = this.p = 0.0F;
   }
}
