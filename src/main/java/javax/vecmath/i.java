package javax.vecmath;

import java.io.Serializable;

/**
 * A 3x3 float matrix, row by row: a b c / d e f / g h i.
 */
public class i implements Serializable {
   public float a;
   public float b;
   public float c;
   public float d;
   public float e;
   public float f;
   public float g;
   public float h;
   public float i;
}
