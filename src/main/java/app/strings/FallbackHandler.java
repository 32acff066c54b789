package app.strings;

/**
 * Draws liquid blocks (render type 1), which have no baked model: a top surface whose corners
 * follow the levels of the liquid around them, and the sides and bottom that no liquid or opaque
 * block hides. Water is tinted by the block's colour.
 */
public class FallbackHandler {
   // still and flowing sprites of water and lava, asked of the block atlas when first needed
   private TileLayer[] waterSprites;
   private TileLayer[] lavaSprites;

   public FallbackHandler() {
   }

   /** Forgets the sprites; called when the resources are reloaded. */
   public void clear() {
      this.waterSprites = null;
      this.lavaSprites = null;
   }

   private TileLayer[] spritesFor(Modifier material) {
      if (this.waterSprites == null) {
         TextureMap atlas = GameClient.getInstance().getTextureMap();
         this.waterSprites = new TileLayer[]{atlas.getLayer("blocks/water_still"), atlas.getLayer("blocks/water_flow")};
         this.lavaSprites = new TileLayer[]{atlas.getLayer("blocks/lava_still"), atlas.getLayer("blocks/lava_flow")};
      }
      return material == Material.WATER ? this.waterSprites : this.lavaSprites;
   }

   public boolean render(WorldAccess world, Table state, BlockPos pos, BufferBuilder buffer) {
      Block block = state.getFactory();
      Modifier material = block.getMaterial();
      TileLayer[] sprites = this.spritesFor(material);
      int color = block.getTintColor(world, pos, 0);
      float red = (float) (color >> 16 & 255) / 255.0F;
      float green = (float) (color >> 8 & 255) / 255.0F;
      float blue = (float) (color & 255) / 255.0F;
      double x = pos.getX();
      double y = pos.getY();
      double z = pos.getZ();
      boolean rendered = false;

      if (isSideShown(world, pos.up(), material)) {
         // corners: (0,0) (0,1) (1,1) (1,0) in x and z
         float h00 = cornerHeight(world, pos, 0, 0, material);
         float h01 = cornerHeight(world, pos, 0, 1, material);
         float h11 = cornerHeight(world, pos, 1, 1, material);
         float h10 = cornerHeight(world, pos, 1, 0, material);
         TileLayer top = sprites[0];
         buffer.setDepth(world.getPower(pos, block.getLightValue(state)));
         buffer.setColor(red, green, blue, 1.0F);
         buffer.addVertexWithCoord(x, y + h00, z, top.fromTileX(0.0D), top.fromTileY(0.0D));
         buffer.addVertexWithCoord(x, y + h01, z + 1.0D, top.fromTileX(0.0D), top.fromTileY(16.0D));
         buffer.addVertexWithCoord(x + 1.0D, y + h11, z + 1.0D, top.fromTileX(16.0D), top.fromTileY(16.0D));
         buffer.addVertexWithCoord(x + 1.0D, y + h10, z, top.fromTileX(16.0D), top.fromTileY(0.0D));
         rendered = true;
      }

      if (isSideShown(world, pos.down(), material)) {
         TileLayer bottom = sprites[0];
         buffer.setDepth(world.getPower(pos.down(), block.getLightValue(state)));
         buffer.setColor(red * 0.5F, green * 0.5F, blue * 0.5F, 1.0F);
         buffer.addVertexWithCoord(x, y, z + 1.0D, bottom.fromTileX(0.0D), bottom.fromTileY(16.0D));
         buffer.addVertexWithCoord(x, y, z, bottom.fromTileX(0.0D), bottom.fromTileY(0.0D));
         buffer.addVertexWithCoord(x + 1.0D, y, z, bottom.fromTileX(16.0D), bottom.fromTileY(0.0D));
         buffer.addVertexWithCoord(x + 1.0D, y, z + 1.0D, bottom.fromTileX(16.0D), bottom.fromTileY(16.0D));
         rendered = true;
      }

      // the four sides: offsets of the side, and of its two corners in x and z
      int[][] sides = {{0, -1, 1, 0, 0, 0}, {0, 1, 0, 1, 1, 1}, {-1, 0, 0, 0, 0, 1}, {1, 0, 1, 1, 1, 0}};
      float[] shade = {0.8F, 0.8F, 0.6F, 0.6F};
      for (int i = 0; i < sides.length; ++i) {
         int[] side = sides[i];
         BlockPos next = pos.offsetBy(side[0], 0, side[1]);
         if (!isSideShown(world, next, material)) {
            continue;
         }
         float h1 = cornerHeight(world, pos, side[2], side[3], material);
         float h2 = cornerHeight(world, pos, side[4], side[5], material);
         TileLayer flow = sprites[1];
         buffer.setDepth(world.getPower(next, block.getLightValue(state)));
         buffer.setColor(red * shade[i], green * shade[i], blue * shade[i], 1.0F);
         buffer.addVertexWithCoord(x + side[2], y + h1, z + side[3], flow.fromTileX(0.0D), flow.fromTileY((1.0F - h1) * 8.0F));
         buffer.addVertexWithCoord(x + side[4], y + h2, z + side[5], flow.fromTileX(8.0D), flow.fromTileY((1.0F - h2) * 8.0F));
         buffer.addVertexWithCoord(x + side[4], y, z + side[5], flow.fromTileX(8.0D), flow.fromTileY(8.0D));
         buffer.addVertexWithCoord(x + side[2], y, z + side[3], flow.fromTileX(0.0D), flow.fromTileY(8.0D));
         rendered = true;
      }
      return rendered;
   }

   // A face shows unless the same liquid or an opaque full block is on its other side.
   private static boolean isSideShown(WorldAccess world, BlockPos next, Modifier material) {
      Block neighbour = world.getBlockState(next).getBlock();
      return neighbour.getMaterial() != material && !(neighbour.isOpaqueCube() && neighbour.isFullCube());
   }

   // The mean surface height of the liquid cells that share the corner (cx, cz) of pos; full where
   // the same liquid lies above one of them.
   private static float cornerHeight(WorldAccess world, BlockPos pos, int cx, int cz, Modifier material) {
      float sum = 0.0F;
      int count = 0;
      for (int dx = cx - 1; dx <= cx; ++dx) {
         for (int dz = cz - 1; dz <= cz; ++dz) {
            BlockPos cell = pos.offsetBy(dx, 0, dz);
            if (world.getBlockState(cell.up()).getBlock().getMaterial() == material) {
               return 1.0F;
            }
            BlockState there = world.getBlockState(cell);
            if (there.getBlock().getMaterial() == material) {
               sum += 1.0F - RedstoneWireBlock2.getBrightnessFraction((Integer) there.getValue(RedstoneWireBlock2.age));
               ++count;
            }
         }
      }
      return count == 0 ? 0.0F : sum / (float) count;
   }
}
