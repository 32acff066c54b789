package app.strings;

/**
 * The shared tessellator as some callers name it; Tessellator is the one implementation.
 */
public interface RenderTessellator {
   static Tessellator getDefault() {
      return Tessellator.getDefault();
   }

   VertexBatch getData();

   void process();
}
