package app.strings;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL15;

/**
 * One chunk layer's vertices in a GL buffer object: RenderVisitor fills it from the layer's
 * vertex batch once the layer is built.
 */
public class VertexBuffer {
   private int bufferId;

   public VertexBuffer(VertexFormat format) {
      this.bufferId = GL15.glGenBuffers();
   }

   /** Uploads the vertices between the data's position and limit, replacing what was there. */
   public void bufferData(ByteBuffer data) {
      GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, this.bufferId);
      GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
      GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
   }

   public void release() {
      if (this.bufferId >= 0) {
         GL15.glDeleteBuffers(this.bufferId);
         this.bufferId = -1;
      }
   }
}
