/*
 * Tests axis-aligned boxes against six planes, each stored as four coefficients, for culling.
 * Callers must fill planes before calling intersectsBox; the projection, view and combined arrays
 * are only allocated here.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class Frustum {
   public float[] projection;
   private static boolean assertionsOff;
   public float[] combined;
   private static final long key;
   public float[] view;
   /**
    * Each row holds a, b, c, d, and evaluatePlane returns a*x+b*y+c*z+d as the signed distance.
    */
   public float[][] planes = new float[6][4];

   private static PayloadException wrap(PayloadException failure) {
      return failure;
   }

   /**
    * For example, plane (0,0,1,-2) at z=0 gives -2, so that point lies behind it.
    */
   private float evaluatePlane(float[] plane, float x, float y, float z) {
      return plane[0] * x + plane[1] * y + plane[2] * z + plane[3];
   }

   /**
    * Returns false only when one plane has all eight corners of the box on or behind it, so a box
    * spanning several planes can still pass. Coordinates are narrowed to float first.
    */
   public boolean intersectsBox(double x1, double y1, double z1, double x2, double y2, double z2) {
      long mixedKey = key ^ (0x61534d3a6634832eL ^ 0x6153128c8b05e817L);
      float fx1 = (float)x1;
      float fy1 = (float)y1;
      float fz1 = (float)z1;
      float fx2 = (float)x2;
      float fy2 = (float)y2;
      float fz2 = (float)z2;

      for(int i = 0; i < 6; ++i) {
         float[] plane = this.planes[i];
         // A corner counts as in front unless its distance is zero or negative (NaN counts as in front).
         if(!(this.evaluatePlane(plane, fx1, fy1, fz1) <= 0.0F)) {
            continue;
         }

         if(!(this.evaluatePlane(plane, fx2, fy1, fz1) <= 0.0F)) {
            continue;
         }

         if(!(this.evaluatePlane(plane, fx1, fy2, fz1) <= 0.0F)) {
            continue;
         }

         if(!(this.evaluatePlane(plane, fx2, fy2, fz1) <= 0.0F)) {
            continue;
         }

         if(!(this.evaluatePlane(plane, fx1, fy1, fz2) <= 0.0F)) {
            continue;
         }

         if(!(this.evaluatePlane(plane, fx2, fy1, fz2) <= 0.0F)) {
            continue;
         }

         if(!(this.evaluatePlane(plane, fx1, fy2, fz2) <= 0.0F)) {
            continue;
         }

         if(!(this.evaluatePlane(plane, fx2, fy2, fz2) <= 0.0F)) {
            continue;
         }

         // Every corner lies behind this plane.
         return false;
      }

      return true;
   }

   /**
    * Planes start all zero, so every corner evaluates to 0 and intersectsBox returns false until
    * planes are set.
    */
   public Frustum() {
      this.projection = new float[16];
      this.view = new float[16];
      this.combined = new float[16];
   }

   static {
      key = Bootstrap3.lookup(0x4e508d17cee91c25L ^ 0x5a5cb1ac5a1f916fL, 0x29f6196f4d50b85aL ^ 0xde343bd5474edcf5L, MethodHandles.lookup().lookupClass())
            .decode(0x22706f445646d228L ^ 0x22703774b8292433L);
   }
}
