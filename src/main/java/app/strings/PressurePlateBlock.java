/*
 * Plate block that sets its power and replaces or removes itself based on a player tick, the
 * world's fog setting, the light level and the block beneath. updateTick records a stat and
 * exhaustion for the player, then takes one of three paths. scheduleUpdate only acts above a light
 * threshold that falls as meta rises.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class PressurePlateBlock extends ConnectingBlock {

   public static boolean assertionsDisabled;
   private static final long key42 = Bootstrap3.create(0x1841a1618e1d9fe4L ^ 0xc6986891e35394c0L, 0x40ef35b61f008ec8L ^ 0x173cc774662261e9L, MethodHandles.lookup().lookupClass())
      .scale(0x67e0e2c03da873cdL ^ 0x67e042ec9f4a29cfL);


   @Override
   public int getTickRate() {
      // A value XORed with itself is zero, so the tick rate is 0; getWeight below returns 0 the
      // same way.
      return 4115742 ^ 4115742;
   }

   @Override
   public void updateTick(World world, Player player, BlockPos pos, BlockState state, TileEntity entity) {
      player.addStat(Registry.blockTable[Block.idOf(this)]);
      player.addExhaustion(0.025F);

      // With power and a player effect, power comes from the stack for this state and every later
      // step is skipped; a null stack leaves the power unchanged.
      if(hasPower() && EnchantmentHelper.hasEffect(player)) {
         ItemStack stack = getStackAt(state);
         if(stack != null) {
            setPower(world, pos, stack);
         }
         return;
      }

      if(world.provider.isFogEnabled()) {
         world.removeBlock(pos);
         return;
      }

      // This path runs only without fog, and the air replacement below can follow it in the same
      // tick.
      int power = EnchantmentHelper.power(player);
      setPower(world, pos, state, power);

      // Replace the block when the block below has a matching material mode.
      Modifier mode = world.getBlockState(pos.stepDown()).getFactory().getMaterial();
      if(mode.isExplicit() || mode.isReady()) {
         world.setBlockState(pos, Blocks.AIR.getDefaultState());
      }
   }

   @Override
   public void scheduleUpdate(World world, BlockPos pos, BlockState state, Random random) {
      // At meta 2 the threshold is 9, so light 9 returns early while light 10 goes on to zero the
      // power and become a stone plate.
      if(world.getLightLevel(Heightmap.MOTION_BLOCKING, pos) <= 11 - this.getMeta()) {
         return;
      }

      if(world.provider.isFogEnabled()) {
         world.removeBlock(pos);
         return;
      }

      setPower(world, pos, world.getBlockState(pos), 0);
      world.setBlockState(pos, Blocks.STONE_PLATE.getDefaultState());
   }

   public PressurePlateBlock() {
      super(Material.wrappedModifier, false);
      this.slipperiness = 0.98F;
      this.setTicksRandomly(true);
      this.setCreativeTab(Category4.FIRST);
   }

   @Override
   public EnumBlockRenderType getRenderLayer() {
      return EnumBlockRenderType.MODEL;
   }

   @Override
   public int getWeight(Random random) {
      return -699146789 ^ -699146789;
   }
}
