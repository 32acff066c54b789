package app.strings;

/**
 * The vertex buffer that the tessellator and the per-layer chunk buffers hand out.
 */
public class VertexBatch extends BufferBuilder implements VertexBuilder {
   public VertexBatch(int capacity) {
      super(capacity);
   }
}
