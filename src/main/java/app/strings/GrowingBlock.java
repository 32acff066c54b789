package app.strings;

import java.util.Random;

/**
 * Tilled soil that crops grow on. Its level (the metadata, 0 to 7) is its moisture: water within four
 * blocks, or rain, keeps it at 7; otherwise it dries a step per random tick, and dry soil with no crop
 * on it turns back into dirt. Wet soil speeds up the crops above it.
 */
public class GrowingBlock extends Block {
   public static final IntegerProperty level = IntegerProperty.create("moisture", 0, 7);

   public GrowingBlock() {
      super(Material.GROUND);
      this.setDefaultState(this.stateContainer.getBaseState().put(level, Integer.valueOf(0)));
      this.setTicksRandomly(true);
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.9375F, 1.0F);
      this.setLightOpacity(255);
   }

   @Override
   protected StateCombinations createBlockState() {
      return new StateCombinations(this, new Property3[]{level});
   }

   @Override
   public boolean isOpaqueCube() {
      return false;
   }

   @Override
   public boolean isFullCube() {
      return false;
   }

   @Override
   public void randomTick(World world, BlockPos pos, Table state, Random rand) {
      int moisture = (Integer) state.getValue(level);
      if (this.hasWater(world, pos) || world.isRainingAt(pos.stepY())) {
         if (moisture < 7) {
            world.setBlockState(pos, state.put(level, Integer.valueOf(7)), 2);
         }
      } else if (moisture > 0) {
         world.setBlockState(pos, state.put(level, Integer.valueOf(moisture - 1)), 2);
      } else if (!(world.getBlockState(pos.stepY()).getBlock() instanceof CropBlock)) {
         world.setBlockState(pos, Blocks.DIRT.getDefaultState());
      }
   }

   private boolean hasWater(World world, BlockPos pos) {
      for (BlockPos at : BlockPos.mutableRange(pos.add(-4, 0, -4), pos.add(4, 1, 4))) {
         if (world.getBlockState(at).getBlock().getMaterial() == Material.WATER) {
            return true;
         }
      }
      return false;
   }

   @Override
   public Item getItemDropped(Table state, Random rand, int fortune) {
      return Item.fromBlock(Blocks.DIRT);
   }

   @Override
   public Table getStateFromMeta(int meta) {
      return this.getDefaultState().put(level, Integer.valueOf(meta & 7));
   }

   @Override
   public int getMetaFromState(Table state) {
      return (Integer) state.getValue(level);
   }
}
