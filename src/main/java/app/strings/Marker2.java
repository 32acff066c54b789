/*
 * Builds a copy of a baked quad whose texture coordinates are recomputed from the vertex
 * positions. The constructor copies the source quad's int data, so the source is never changed,
 * takes the facing from that data, and then rewrites the UV pair of each of the four vertices.
 * Each position is projected onto the plane of its face in 0–16 pixel units, and uvMapper turns
 * those units into final coordinates.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;

public class Marker2 extends Callback2 {
   private final TileLayer uvMapper;
   private static final long key54 = Bootstrap3.create(0xe85ec40e73975c0aL ^ 0x1f82128cd97b1e17L, 0x83fc046196c37cb4L ^ 0xed831adf48c2515fL, MethodHandles.lookup().lookupClass()).scale(0x4a3731bec9fde71fL ^ 0x4a37486d49d3656eL);
   public static boolean assertionsDisabled;

   /**
    * Returns the exception unchanged so callers can write throw with it.
    */
   private static PayloadException modQuery(PayloadException exception) {
      return exception;
   }

   public Marker2(Callback2 quad, TileLayer uvMapper) {
      super(Arrays.copyOf(quad.getData(), quad.getData().length), quad.count, QuadBaker.findFacing(quad.getData()));
      this.uvMapper = uvMapper;
      this.prepareData();
   }

   private void prepareData() {
      int vertex = 0;

      try {
         // Assumes exactly four vertices, matching the stride computed in remapQuadUvs.
         while(vertex < 4) {
            this.remapQuadUvs(vertex);
            ++vertex;
            if (assertionsDisabled) {
               throw null;
            }
         }

      } catch (PayloadException exception) {
         throw modQuery(exception);
      }
   }

   private void remapQuadUvs(int vertex) {
      // Each vertex gets an equal share of the data; for a 28-int array the stride is 7 and vertex
      // 2 starts at index 14.
      int stride = this.data.length / 4;
      int offset = stride * vertex;
      // Positions are stored as float bits in the first three ints of each vertex.
      float x = Float.intBitsToFloat(this.data[offset]);
      float y = Float.intBitsToFloat(this.data[offset + 1]);
      float z = Float.intBitsToFloat(this.data[offset + 2]);
      float u = 0.0F;
      float v = 0.0F;
      try {
         // Projects the vertex position onto the face plane in texture pixels
         switch(this.owner) {
            case DOWN:
               u = x * 16.0F;
               v = (1.0F - z) * 16.0F;
               break;
            case UP:
               u = x * 16.0F;
               v = z * 16.0F;
               break;
            case NORTH:
               u = (1.0F - x) * 16.0F;
               v = (1.0F - y) * 16.0F;
               break;
            case SOUTH:
               u = x * 16.0F;
               v = (1.0F - y) * 16.0F;
               break;
            case WEST:
               u = z * 16.0F;
               v = (1.0F - y) * 16.0F;
               break;
            case EAST:
               u = (1.0F - z) * 16.0F;
               v = (1.0F - y) * 16.0F;
               break;
            // An unhandled facing leaves u and v at 0.
            default:
               break;
         }
      } catch (PayloadException exception) {
         throw modQuery(exception);
      }

      // The UV pair sits at ints 4 and 5 of the vertex and is written back as raw float bits.
      this.data[offset + 4] = Float.floatToRawIntBits(this.uvMapper.fromTileX((double)u));
      this.data[offset + 4 + 1] = Float.floatToRawIntBits(this.uvMapper.fromTileY((double)v));
   }
}
