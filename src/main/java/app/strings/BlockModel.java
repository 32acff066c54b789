/*
 * Models a box spanned by two corner values, with face descriptors keyed by direction, an optional
 * transform and a uv-lock flag. The constructor stores its inputs and then, as its last step,
 * writes a four-float UV rectangle derived from the corners into the settings of every face in the
 * map.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Q;

public class BlockModel {
   private static final long seed = Bootstrap3.forClass(0xd3061d0b92697c50L ^ 0x4812b4059b8099dcL,
         0x20eb28ef7deea9d1L ^ 0xbdc6e8ef0d57a6d2L, MethodHandles.lookup().lookupClass())
         .derive(0x702e4ec5f233a11L ^ 0x702221e0523bb5cL);
   public final Q from;
   public final Q to;
   public final Map<Direction, Descriptor2> faces;
   public final Placement3 transform;
   public final boolean uvLock;
   
   public BlockModel(Q from, Q to, Map<Direction, Descriptor2> faces, Placement3 transform, boolean uvLock) {
      this.from = from;
      this.to = to;
      this.faces = faces;
      this.transform = transform;
      this.uvLock = uvLock;
      this.applyFaces();
   }
   
   /**
    * Must run after from and to are assigned, because faceUvs reads them.
    */
   private void applyFaces() {
      long key = seed ^ (0x1e00966552dc88acL ^ 0x1e008f5078996a4aL);
      Iterator<Map.Entry<Direction, Descriptor2>> face;
      face = this.faces.entrySet().iterator();
      
      while (face.hasNext()) {
         Map.Entry<Direction, Descriptor2> entry = face.next();
         float[] uvs = this.faceUvs(entry.getKey());
         entry.getValue().settings.setData(uvs);
      }
   }
   
   /**
    * Uses the two corner coordinates that lie in the face's plane; side faces flip b as 16 minus
    * the value, so from.b 0 and to.b 4 give a range of 12 to 16.
    */
   private float[] faceUvs(Direction direction) {
      long key = seed ^ (0x8b1b1f4f8d5353fdL ^ 0x8b1b3b7ab8cb9b07L);
      switch(direction) {
      case DOWN:
      case UP:
         return new float[]{this.from.a, this.from.c, this.to.a, this.to.c};
      case NORTH:
      case SOUTH:
         return new float[]{this.from.a, 16.0F - this.to.b, this.to.a, 16.0F - this.from.b};
      case WEST:
      case EAST:
         return new float[]{this.from.c, 16.0F - this.to.b, this.to.c, 16.0F - this.from.b};
      default:
         throw new NullPointerException();
      }
   }
}
