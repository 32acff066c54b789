package javax.vecmath;

import java.io.Serializable;

/**
 * A tuple of four doubles (x, y, z, w as a, b, c, d), the double-precision peer of J.
 */
public abstract class I implements Serializable {
   public double a;
   public double b;
   public double c;
   public double d;
}
