package app.strings;

/**
 * Sends a finished vertex batch into a chunk layer's buffer object instead of drawing it.
 */
public class RenderVisitor extends Visitor {
   private VertexBuffer target;

   public void setTarget(VertexBuffer target) {
      this.target = target;
   }

   @Override
   public int render(BufferBuilder builder, int count) {
      builder.getByteBuffer().position(0);
      builder.getByteBuffer().limit(count);
      this.target.bufferData(builder.getByteBuffer());
      builder.flush();
      return count;
   }
}
