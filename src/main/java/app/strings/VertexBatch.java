package app.strings;

/**
 * The vertex buffer that the tessellator and the per-layer chunk buffers hand out.
 */
public class VertexBatch extends BufferBuilder implements VertexBuilder {
   public VertexBatch(int capacity) {
      super(capacity);
   }

   @Override
   public void addVertexWithUV(double x, double y, double z, double u, double v) {
      this.addVertexWithCoord(x, y, z, u, v);
   }

   @Override
   public void addVertex(double x, double y, double z) {
      this.writeVertex(x, y, z);
   }

   @Override
   public void setColor(float red, float green, float blue, float alpha) {
      this.setRgbaFloat(red, green, blue, alpha);
   }
}
