package app.strings;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

/**
 * One chunk layer's vertices in a GL buffer object: RenderVisitor fills it from the layer's
 * vertex batch once the layer is built, and the chunk list binds and draws it.
 */
public class VertexBuffer {
   private int bufferId;
   private final VertexFormat format;
   private int count;

   public VertexBuffer(VertexFormat format) {
      this.format = format;
      this.bufferId = GL15.glGenBuffers();
   }

   /** Uploads the vertices between the data's position and limit, replacing what was there. */
   public void bufferData(ByteBuffer data) {
      this.count = data.remaining() / this.format.getTotalLength();
      GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, this.bufferId);
      GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
      GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
   }

   public void bindBuffer() {
      GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, this.bufferId);
   }

   public static void unbindBuffer() {
      GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
   }

   /** Draws the uploaded quads; the buffer is bound and its pointers set. */
   public void drawArrays() {
      GL11.glDrawArrays(GL11.GL_QUADS, 0, this.count);
   }

   public void release() {
      if (this.bufferId >= 0) {
         GL15.glDeleteBuffers(this.bufferId);
         this.bufferId = -1;
      }
   }
}
