package app.strings;

import java.util.BitSet;
import java.util.List;

/**
 * Draws a block's baked model: into a chunk's buffer in the world (faces that a neighbour hides
 * left out; lit flat, or smoothly where the setting asks for it and the block gives no light of its
 * own), or straight to GL with a given brightness and colour (falling blocks, item frames, held
 * blocks).
 */
public class ModelEmitter {

   /** Puts the model of the block at pos into the buffer; false where no quad was drawn. */
   public boolean emit(WorldAccess world, Resolver2 model, Table state, BlockPos pos, BufferBuilder buffer) {
      return this.renderBlock(world, model, state, pos, buffer, true);
   }

   public boolean renderBlock(WorldAccess world, Resolver2 model, Table state, BlockPos pos, BufferBuilder buffer, boolean checkSides) {
      Block block = state.getFactory();
      boolean smooth = GameClient.getInstance().settings.smoothLighting && block.getLightValue(state) == 0;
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
         if (smooth) {
            this.putQuadsSmooth(world, block, state, pos, buffer, quads);
         }
         else {
            this.putQuads(world, block, pos, world.getPower(side, block.getLightValue(state)), buffer, quads);
         }
         rendered = true;
      }
      List general = model.getEntries();
      if (general != null && !general.isEmpty()) {
         if (smooth) {
            this.putQuadsSmooth(world, block, state, pos, buffer, general);
         }
         else {
            this.putQuads(world, block, pos, world.getPower(pos, block.getLightValue(state)), buffer, general);
         }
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

   // Each corner of a quad takes the light and the shade of the blocks around it (SmoothLighting),
   // from the quad's bounds within the block.
   private void putQuadsSmooth(WorldAccess world, Block block, Table state, BlockPos pos, BufferBuilder buffer, List quads) {
      PooledContext context = PooledContext.obtain(world, state, pos);
      SmoothLighting lighting = context.getHandlers();
      float[] bounds = context.getValues();
      BitSet flags = context.getDirty();
      for (Object each : quads) {
         Callback2 quad = (Callback2) each;
         fillQuadBounds(quad.getData(), quad.getOwner(), bounds, flags);
         lighting.computeVertexLighting(world, block, pos, quad.getOwner(), bounds, flags);
         float[] shade = SmoothLighting.getCornerLight(lighting);
         int[] light = SmoothLighting.getCornerColor(lighting);
         buffer.addVertexData(quad.getData());
         buffer.putQuad(light[0], light[1], light[2], light[3]);
         int color = quad.getCount() != -1 ? block.getTintColor(world, pos, quad.getCount()) : -1;
         float r = (float) (color >> 16 & 255) / 255.0F;
         float g = (float) (color >> 8 & 255) / 255.0F;
         float b = (float) (color & 255) / 255.0F;
         for (int vertex = 0; vertex < 4; ++vertex) {
            buffer.setVertexColor(r * shade[vertex], g * shade[vertex], b * shade[vertex], 4 - vertex);
         }
         buffer.translate(pos.getX(), pos.getY(), pos.getZ());
      }
   }

   // The quad's extent on each side of the block (at the side's index, and one minus it six places
   // on); flag 0 where the quad lies on the block's face toward its side, flag 1 where it does not
   // cover that face whole.
   private static void fillQuadBounds(int[] data, Direction face, float[] bounds, BitSet flags) {
      float[] min = {32.0F, 32.0F, 32.0F};
      float[] max = {-32.0F, -32.0F, -32.0F};
      int stride = data.length / 4;
      for (int vertex = 0; vertex < 4; ++vertex) {
         for (int axis = 0; axis < 3; ++axis) {
            float value = Float.intBitsToFloat(data[vertex * stride + axis]);
            min[axis] = Math.min(min[axis], value);
            max[axis] = Math.max(max[axis], value);
         }
      }
      bounds[Direction.WEST.getIndex()] = min[0];
      bounds[Direction.EAST.getIndex()] = max[0];
      bounds[Direction.DOWN.getIndex()] = min[1];
      bounds[Direction.UP.getIndex()] = max[1];
      bounds[Direction.NORTH.getIndex()] = min[2];
      bounds[Direction.SOUTH.getIndex()] = max[2];
      for (int side = 0; side < 6; ++side) {
         bounds[side + 6] = 1.0F - bounds[side];
      }
      int axis = face.getAxis() == Direction.Axis.X ? 0 : face.getAxis() == Direction.Axis.Y ? 1 : 2;
      boolean positive = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
      flags.set(0, positive ? max[axis] > 0.9999F : min[axis] < 1.0E-4F);
      boolean whole = true;
      for (int other = 0; other < 3; ++other) {
         if (other != axis && (min[other] >= 1.0E-4F || max[other] <= 0.9999F)) {
            whole = false;
         }
      }
      flags.set(1, !whole);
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
