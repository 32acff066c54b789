package app.strings;

/**
 * The calls that GUI drawing makes on the tessellator's buffer; VertexBatch implements them.
 */
public interface VertexBuilder {
   void beginDefault();

   void begin(int glMode);

   void addVertexWithUV(double x, double y, double z, double u, double v);

   void addVertex(double x, double y, double z);

   void setColor(float red, float green, float blue, float alpha);
}
