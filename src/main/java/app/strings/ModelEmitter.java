package app.strings;

import java.util.List;

/**
 * Draws a block's baked model: into a chunk's buffer in the world (flat light, faces that a
 * neighbour hides left out), or straight to GL with a given brightness and colour (falling
 * blocks, item frames, held blocks).
 */
public class ModelEmitter {

   /** Puts the model of the block at pos into the buffer; false where no quad was drawn. */
   public boolean emit(WorldAccess world, Resolver2 model, Table state, BlockPos pos, BufferBuilder buffer) {
      return this.renderBlock(world, model, state, pos, buffer, true);
   }

   public boolean renderBlock(WorldAccess world, Resolver2 model, Table state, BlockPos pos, BufferBuilder buffer, boolean checkSides) {
      Block block = state.getFactory();
      boolean rendered = false;
      for (Direction face : Direction.values()) {
         List quads = model.findAll(face);
         if (quads == null || quads.isEmpty()) {
            continue;
         }
         BlockPos side = pos.offsetByDirection(face);
         if (checkSides && !isSideShown(world, side)) {
            continue;
         }
         this.putQuads(world, block, pos, world.getPower(side, block.getLightValue(state)), buffer, quads);
         rendered = true;
      }
      List general = model.getEntries();
      if (general != null && !general.isEmpty()) {
         this.putQuads(world, block, pos, world.getPower(pos, block.getLightValue(state)), buffer, general);
         rendered = true;
      }
      return rendered;
   }

   // A face is hidden by an opaque full cube next to it.
   private static boolean isSideShown(WorldAccess world, BlockPos side) {
      Block neighbour = world.getBlockState(side).getBlock();
      return !(neighbour.isOpaqueCube() && neighbour.isFullCube());
   }

   private void putQuads(WorldAccess world, Block block, BlockPos pos, int light, BufferBuilder buffer, List quads) {
      for (Object each : quads) {
         Callback2 quad = (Callback2) each;
         buffer.addVertexData(quad.getData());
         buffer.putQuad(light, light, light, light);
         if (quad.getCount() != -1) {
            int color = block.getTintColor(world, pos, quad.getCount());
            float r = (float) (color >> 16 & 255) / 255.0F;
            float g = (float) (color >> 8 & 255) / 255.0F;
            float b = (float) (color & 255) / 255.0F;
            for (int vertex = 4; vertex >= 1; --vertex) {
               buffer.setVertexColor(r, g, b, vertex);
            }
         }
         buffer.translate(pos.getX(), pos.getY(), pos.getZ());
      }
   }

   /** Draws the model with the block's own colour (where tinted) times the brightness. */
   public void emit(Resolver2 model, Table state, float brightness, boolean tinted) {
      int color = tinted ? state.getFactory().colorOf(state) : -1;
      this.renderModel(model, brightness, (float) (color >> 16 & 255) / 255.0F, (float) (color >> 8 & 255) / 255.0F, (float) (color & 255) / 255.0F);
   }

   public void renderModel(Resolver2 model, float brightness, float red, float green, float blue) {
      Tessellator tessellator = Tessellator.getDefault();
      BufferBuilder buffer = tessellator.getData();
      for (Direction face : Direction.values()) {
         this.drawQuads(tessellator, buffer, model.findAll(face), brightness, red, green, blue);
      }
      this.drawQuads(tessellator, buffer, model.getEntries(), brightness, red, green, blue);
   }

   private void drawQuads(Tessellator tessellator, BufferBuilder buffer, List quads, float brightness, float red, float green, float blue) {
      if (quads == null || quads.isEmpty()) {
         return;
      }
      buffer.beginDefault();
      for (Object each : quads) {
         Callback2 quad = (Callback2) each;
         int[] data = quad.getData();
         int stride = data.length / 4;
         float r = quad.getCount() != -1 ? red * brightness : brightness;
         float g = quad.getCount() != -1 ? green * brightness : brightness;
         float b = quad.getCount() != -1 ? blue * brightness : brightness;
         for (int vertex = 0; vertex < 4; ++vertex) {
            int offset = vertex * stride;
            buffer.setRgbaFloat(r, g, b, 1.0F);
            buffer.addVertexWithCoord(Float.intBitsToFloat(data[offset]), Float.intBitsToFloat(data[offset + 1]), Float.intBitsToFloat(data[offset + 2]),
                  Float.intBitsToFloat(data[offset + 4]), Float.intBitsToFloat(data[offset + 5]));
         }
      }
      tessellator.draw();
   }
}
