/*
 * Holds a four-corner face of textured vertices. It can assign its corner UVs from a pixel
 * rectangle, reverse its winding, and emit itself to a VertexBatch. render computes a face normal
 * from corners 0, 1 and 2 and hands it to the buffer. It then writes four scaled positions with
 * their UVs and asks ChunkRenderer2's default instance to draw. Both the UV constructor and render
 * index corners 0 to 3, so arrays shorter than four throw ArrayIndexOutOfBoundsException.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TexturedQuad {
    private static final long cipherKey = Bootstrap3.create(0x206f6923fe14e563L ^ 0x569558098217f74fL, 0x46e1cddb1a7c36baL ^ 0x26ed02be1dc8e7ffL, MethodHandles.lookup().lookupClass()).derive(0x15e21762bf218b26L ^ 0x15e20af1d744cc38L);
   public TexturedVertex[] vertices;
   public int vertexCount;
   private boolean mirrored;
   private static boolean assertionsOff;

   public TexturedQuad(TexturedVertex[] vertices) {
      // The array passed in is stored, not copied, so the UV constructor's writes also land in the
      // caller's array.
      this.vertices = vertices;
      this.vertexCount = vertices.length;
   }

   private static PayloadException unwrap(PayloadException ex) {
      return ex;
   }

   /**
    * Divides pixel coordinates by texture size: corner 0 gets (u2,v1), 1 gets (u1,v1), 2 gets
    * (u1,v2) and 3 gets (u2,v2). For example, u1=0 and u2=8 on width 64 give u values of 0 and
    * 0.125.
    */
   public TexturedQuad(TexturedVertex[] vertices, int u1, int v1, int u2, int v2, float textureWidth, float textureHeight) {
      this(vertices);
      // f and f1 are zero insets for any nonzero size; a zero size makes them NaN, which turns the
      // affected UVs into NaN.
      float f = 0.0F / textureWidth;
      float f1 = 0.0F / textureHeight;
      vertices[(int)((long)-170514034 ^ -170514034L)] = vertices[(int)((long)-677928967 ^ -677928967L)].withUv(u2 / textureWidth - f, v1 / textureHeight + f1);
      vertices[(int)((long)73650092 ^ 73650093L)] = vertices[(int)((long)1430772431 ^ 1430772430L)].withUv(u1 / textureWidth + f, v1 / textureHeight + f1);
      vertices[(int)((long)-405471559 ^ -405471557L)] = vertices[(int)((long)2095687428 ^ 2095687430L)].withUv(u1 / textureWidth + f, v2 / textureHeight - f1);
      vertices[(int)((long)1760166831 ^ 1760166828L)] = vertices[(int)((long)2089525452 ^ 2089525455L)].withUv(u2 / textureWidth - f, v2 / textureHeight - f1);
   }

    /**
     * Builds a reversed copy, so [a,b,c,d] becomes [d,c,b,a], then swaps it in. An empty array
     * stays empty, and vertexCount stays valid because the length does not change.
     */
    public void reverseVertices() {
        long key = cipherKey ^ (0xfef9b68661cfdda3L ^ 0xfef9e117294f85e8L);
        TexturedVertex[] last = new TexturedVertex[this.vertices.length];

        int idx = (int)((long)816634792 ^ 816634792L);
        try {
            while (idx < this.vertices.length) {
                last[idx] = this.vertices[this.vertices.length - idx - (int)((long)-474718341 ^ -474718342L)];
                idx++;
                if (assertionsOff) {
                    throw null;
                }
            }
        } catch (PayloadException ex) {
            throw unwrap(ex);
        }

        this.vertices = last;
    }

   public void render(VertexBatch buffer, float scale) {
      long key = cipherKey ^ (0xbae77524d77cd705L ^ 0xbae770a8c739426fL);
      // The edges v1−v0 and v1−v2, crossed in that order, give the face normal, so the corner
      // order sets its direction.
      Vector3 vec3 = this.vertices[(int)((long)1141365350 ^ 1141365351L)].position.subtract(this.vertices[(int)((long)-92433593 ^ -92433593L)].position);
      Vector3 vec31 = this.vertices[(int)((long)-2140271487 ^ -2140271488L)].position.subtract(this.vertices[(int)((long)1500202425 ^ 1500202427L)].position);
      Vector3 vec32 = vec31.cross(vec3).normalize();

    boolean flag;
    PayloadException ex;
    try {
        // The batch is begun before the normal and vertices are written; when Config.isEnabled()
        // is true, MeshBatch state is applied on top.
        buffer.beginDefault();
        flag = Config.isEnabled();
        if (flag) {
            if (assertionsOff) {
                throw null;
            }

            MeshBatch.applyState(buffer);
            if (assertionsOff) {
                throw null;
            }
        }

        // Only mirrored decides whether the normal is negated.
        flag = this.mirrored;
        if (flag) {
            buffer.setColor(-(float)vec32.x, -(float)vec32.y, -(float)vec32.z);
        }
    
        if (!flag) {
            buffer.setColor((float)vec32.x, (float)vec32.y, (float)vec32.z);
            if (assertionsOff) {
                throw null;
            }
        }
    } catch (PayloadException ex1) {
        ex = ex1;
        try {
            throw unwrap(ex);
        } catch (PayloadException ex2) {
            ex = ex2;
        }
    
        throw unwrap(ex);
    }
    
      // Emits exactly vertices 0 to 3, scaling positions but not UVs.
      int i = (int)((long)-562599652 ^ -562599652L);

      while (i < (int)((long)-287435821 ^ -287435817L)) {
         TexturedVertex texturedvertex = this.vertices[i];
         try {
            buffer.addTexturedQuad(texturedvertex.position.x * scale, texturedvertex.position.y * scale, texturedvertex.position.z * scale, texturedvertex.u, texturedvertex.v);
            i++;
         } catch (PayloadException ex1) {
            throw unwrap(ex1);
         }
      }

      // Drawing happens only after all four vertices are added, and it goes through the default
      // renderer rather than the passed buffer.
      ChunkRenderer2.getDefault().draw();
   }
}
