package javax.vecmath;

import java.io.Serializable;

/**
 * A 3x3 double matrix, row by row: a b c / d e f / g h i.
 */
public class j implements Serializable {
   public double a;
   public double b;
   public double c;
   public double d;
   public double e;
   public double f;
   public double g;
   public double h;
   public double i;
}
