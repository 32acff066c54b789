package javax.vecmath;

import java.io.Serializable;

/**
 * A 4x4 float matrix, row by row: a b c d / e f g h / i j k l / ... Only the rotation part that the
 * axis-angle conversions read is held here.
 */
public class l implements Serializable {
   public float a;
   public float b;
   public float c;
   public float e;
   public float f;
   public float g;
   public float i;
   public float j;
   public float k;
}
