/*
 * Defines an invisible block with no collision, no random ticks, no block entity and no drop,
 * which kills any entity reported inside it.
 */
package app.strings;

import java.util.Random;

public class NoOpBlock extends Block {
   public static boolean checksSkipped;

   public NoOpBlock() {
      super(Material.gatedModifier);
      this.setCreativeTab(Category4.SECOND);
   }

   @Override
   public boolean isRandomlyTicking() {
      return false;
   }

   @Override
   protected boolean propagatesSkylight() {
      // The two constants differ, so their XOR is nonzero and this always returns true.
      return (-2001924964 ^ 1951927164) != 0;
   }

   @Override
   public void onEntityInside(World world, BlockPos pos, BlockState state, Entity2 entity) {
      entity.setDead();
   }

   @Override
   public EnumBlockRenderType getRenderShape() {
      return EnumBlockRenderType.INVISIBLE;
   }

   @Override
   public BoundingBox getBlockEntity(World world, BlockPos pos, BlockState state) {
      return null;
   }

   @Override
   public Item getDropType(BlockState state, Random rand, int beginCoordinate) {
      return Items.AIR;
   }

   @Override
   public boolean hasCollision() {
      // A value XORed with itself is zero, so this always returns false.
      return (989097023 ^ 989097023) != 0;
   }
}
