/*
 * Holds a position with u,v texture coordinates. withUv and the copy constructor build a new
 * vertex that reuses the same Vector3 object, so only the UV differs.
 */
package app.strings;

public class TexturedVertex {
   public Vector3 position;
   public float u;
   public float v;

   public TexturedVertex withUv(float u, float v) {
      return new TexturedVertex(this, u, v);
   }

   public TexturedVertex(Vector3 position, float u, float v) {
      this.position = position;
      this.u = u;
      this.v = v;
   }

   public TexturedVertex(TexturedVertex texturedVertex, float u, float v) {
      this.position = texturedVertex.position;
      this.u = u;
      this.v = v;
   }

   public TexturedVertex(float x, float y, float z, float u, float v) {
      this(new Vector3(x, y, z), u, v);
   }
}
