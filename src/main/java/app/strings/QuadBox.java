/*
 * Renders a thin textured box as separately flushed quad batches: front and back faces, then one
 * strip per texel column and per texel row on each side. The constructor derives the UV rectangle
 * from the texel region and the ModelPart's texture size. render offsets by the stored position,
 * swaps the U bounds for mirrored parts, and hands off to drawBox. Each batch opens with
 * beginDefault and is flushed by renderer.process before the next begins.
 */
package app.strings;

public class QuadBox {
   private ModelPart texture = null;
   private int texX = 0;
   private int texY = 0;
   private float x = 0.0F;
   private float y = 0.0F;
   private float z = 0.0F;
   private int texWidth = 0;
   private int texHeight = 0;
   private int thickness = 0;
   private float sizeScale = 0.0F;
   private float minU = 0.0F;
   private float minV = 0.0F;
   private float maxU = 0.0F;
   private float maxV = 0.0F;

   /**
    * Translates by the position times scale, draws, then applies the exact inverse translation so
    * the caller's matrix state is left as it was.
    */
   public void render(Tessellator renderer, float scale) {
      GlStateManager.translate(this.x * scale, this.y * scale, this.z * scale);
      float u1 = this.minU;
      float u2 = this.maxU;
      float v1 = this.minV;
      float v2 = this.maxV;
      // Swapping the U bounds makes uSpan negative in drawBox; absFloat keeps the box width
      // positive while the strips walk the texture backwards.
      if (this.texture.mirror) {
         u1 = this.maxU;
         u2 = this.minU;
      }

      drawBox(renderer, u1, v1, u2, v2, this.texWidth, this.texHeight, scale * (float)this.thickness, this.texture.textureWidth, this.texture.textureHeight);
      GlStateManager.translate(-this.x * scale, -this.y * scale, -this.z * scale);
   }

   /**
    * columns and rows set how many edge strips are drawn, width and height are the texture size
    * used to turn UV spans into box units, and depth is the extent along z.
    */
   public static void drawBox(Tessellator renderer, float u1, float v1, float u2, float v2, int columns, int rows, float depth, float width, float height) {
      int state = Flags.state2();
      float uSpan;
      // With a non-zero state, uSpan is taken from depth instead of the U bounds, and the
      // minimum-depth clamp is skipped.
      if (state != 0) {
         uSpan = depth - 0.000625F;
      } else {
         // keep the box from collapsing to zero depth
         if (depth < 0.000625F) {
            depth = 0.000625F;
         }

         uSpan = u2 - u1;
      }

      float vSpan = v2 - v1;
      // A U span of 0.25 on a 64-wide texture gives sizeX = 0.25 * 4 = 1.0.
      double sizeX = MathHelper.absFloat(uSpan) * (width / 16.0F);
      double sizeY = MathHelper.absFloat(vSpan) * (height / 16.0F);
      BufferBuilder batch = renderer.getData();
      batch.beginDefault();
      batch.setColor(0.0F, 0.0F, -1.0F);
      // The front face lies at z = 0 and the back face at z = depth, with its vertices listed in
      // reverse order so the two wind in opposite directions.
      batch.addTexturedQuad(0.0D, 0.0D, 0.0D, u1, v1);
      batch.addTexturedQuad(sizeX, 0.0D, 0.0D, u2, v1);
      batch.addTexturedQuad(sizeX, sizeY, 0.0D, u2, v2);
      batch.addTexturedQuad(0.0D, sizeY, 0.0D, u1, v2);
      renderer.process();
      batch.beginDefault();
      batch.setColor(0.0F, 0.0F, 1.0F);
      batch.addTexturedQuad(0.0D, sizeY, depth, u1, v2);
      batch.addTexturedQuad(sizeX, sizeY, depth, u2, v2);
      batch.addTexturedQuad(sizeX, 0.0D, depth, u2, v1);
      batch.addTexturedQuad(0.0D, 0.0D, depth, u1, v1);
      renderer.process();
      // Half a strip step: with uSpan 0.25 and 8 columns this is 0.015625, so each strip samples
      // the middle of its texel column rather than its edge.
      float halfColumn = 0.5F * uSpan / columns;
      float halfRow = 0.5F * vSpan / rows;
      batch.beginDefault();
      batch.setColor(-1.0F, 0.0F, 0.0F);
      // a non-zero state stops each strip loop after one pass and skips the following flush
      boolean interrupted = false;

      // One quad per column in the plane x = offset * sizeX, spanning full height and depth, with
      // a single U so the strip takes that column's texel colour.
      for(int column = 0; column < columns; ) {
         float offset = (float)column / columns;
         float u = u1 + uSpan * offset + halfColumn;
         batch.addTexturedQuad(offset * sizeX, 0.0D, depth, u, v1);
         batch.addTexturedQuad(offset * sizeX, 0.0D, 0.0D, u, v1);
         batch.addTexturedQuad(offset * sizeX, sizeY, 0.0D, u, v2);
         batch.addTexturedQuad(offset * sizeX, sizeY, depth, u, v2);
         ++column;
         if (state != 0) {
            interrupted = true;
            break;
         }
      }

      if (!interrupted) {
         renderer.process();
         batch.beginDefault();
         batch.setColor(1.0F, 0.0F, 0.0F);
      }

      interrupted = false;

      // The same strips moved to the far edge of each column and listed in reverse order; the last
      // one lands on x = sizeX.
      for(int column = 0; column < columns; ) {
         float offset = (float)column / columns;
         float u = u1 + uSpan * offset + halfColumn;
         float nextOffset = offset + 1.0F / columns;
         batch.addTexturedQuad(nextOffset * sizeX, sizeY, depth, u, v2);
         batch.addTexturedQuad(nextOffset * sizeX, sizeY, 0.0D, u, v2);
         batch.addTexturedQuad(nextOffset * sizeX, 0.0D, 0.0D, u, v1);
         batch.addTexturedQuad(nextOffset * sizeX, 0.0D, depth, u, v1);
         ++column;
         if (state != 0) {
            interrupted = true;
            break;
         }
      }

      if (!interrupted) {
         renderer.process();
         batch.beginDefault();
         batch.setColor(0.0F, 1.0F, 0.0F);
      }

      interrupted = false;

      // Row strips are horizontal planes at nextOffset * sizeY spanning full width and depth, each
      // textured with one V per row.
      for(int row = 0; row < rows; ) {
         float offset = (float)row / rows;
         float v = v1 + vSpan * offset + halfRow;
         float nextOffset = offset + 1.0F / rows;
         batch.addTexturedQuad(0.0D, nextOffset * sizeY, 0.0D, u1, v);
         batch.addTexturedQuad(sizeX, nextOffset * sizeY, 0.0D, u2, v);
         batch.addTexturedQuad(sizeX, nextOffset * sizeY, depth, u2, v);
         batch.addTexturedQuad(0.0D, nextOffset * sizeY, depth, u1, v);
         ++row;
         if (state != 0) {
            interrupted = true;
            break;
         }
      }

      if (!interrupted) {
         renderer.process();
         batch.beginDefault();
         batch.setColor(0.0F, -1.0F, 0.0F);
      }

      // Row strips at the near edge of each row, paired with the previous loop; with a non-zero
      // state this returns before the final flush.
      for(int row = 0; row < rows; ) {
         float offset = (float)row / rows;
         float v = v1 + vSpan * offset + halfRow;
         batch.addTexturedQuad(sizeX, offset * sizeY, 0.0D, u2, v);
         batch.addTexturedQuad(0.0D, offset * sizeY, 0.0D, u1, v);
         batch.addTexturedQuad(0.0D, offset * sizeY, depth, u1, v);
         batch.addTexturedQuad(sizeX, offset * sizeY, depth, u2, v);
         ++row;
         if (state != 0) {
            return;
         }
      }

      renderer.process();
   }

   /**
    * texX, texY, texWidth and texHeight are texel coordinates; the UV bounds below divide them by
    * the part's texture size, so the part must be non-null.
    */
   public QuadBox(ModelPart texture, int texX, int texY, float x, float y, float z, int texWidth, int texHeight, int thickness, float sizeScale) {
      this.texture = texture;
      this.texX = texX;
      this.texY = texY;
      this.x = x;
      this.y = y;
      this.z = z;
      this.texWidth = texWidth;
      this.texHeight = texHeight;
      this.thickness = thickness;
      this.sizeScale = sizeScale;
      this.minU = texX / texture.textureWidth;
      this.minV = texY / texture.textureHeight;
      this.maxU = (texX + texWidth) / texture.textureWidth;
      this.maxV = (texY + texHeight) / texture.textureHeight;
   }
}
