package app.strings;

/**
 * One shared vertex buffer and the uploader that draws it: callers fill getData() between begin
 * and draw, and draw sends it to GL and clears it.
 */
public class Tessellator implements ChunkRenderer2, RenderTessellator {
   private static final Tessellator instance = new Tessellator(2097152);
   private final VertexBatch data;
   private final Visitor uploader = new Visitor();

   public Tessellator(int capacity) {
      this.data = new VertexBatch(capacity);
   }

   public static Tessellator getDefault() {
      return instance;
   }

   public static Tessellator getInstance() {
      return instance;
   }

   @Override
   public VertexBatch getData() {
      return this.data;
   }

   public VertexBatch getBuffer() {
      return this.data;
   }

   public VertexBatch getWorldRenderer() {
      return this.data;
   }

   @Override
   public void process() {
      this.uploader.render(this.data, this.data.prepareBuffer());
   }

   @Override
   public void draw() {
      this.process();
   }
}
