/*
 * A drinkable item. onAdded starts using the stack for the duration weight reports, 32. process
 * consumes one item for non-creative players, clears active potions on the server side and records
 * a stat. It returns Items.foodItem once the stack runs out.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class VillagerIdleGoal extends Item {
   public static boolean assertionsDisabled;
   private static final long key = Bootstrap3.create(0x32765ed07de41a55L, 0x7e4482bc30c5814aL, MethodHandles.lookup().lookupClass()).scale(0xd4a9523e69ddL);

   public VillagerIdleGoal() {
      this.setMode(1);
      this.setOwner(CreativeTab.SEVENTH);
   }

   public ItemStack process(ItemStack stack, World world, Player player) {
      long seed = key ^ 0x5a6a29359613L;
      boolean flag = player.abilities.creative;
      if (!flag) {
         if (assertionsDisabled) {
            throw null;
         }

         stack.count--;
      }

      // Potions are cleared only where isRemote is false, so a client-side call leaves them in
      // place.
      flag = world.isRemote;


      if (!flag) {
         if (assertionsDisabled) {
            throw null;
         }

         player.clearActivePotions();
      }

      player.addStat(Registry.blockRow[Item.idOf(this)]);
      // A stack at zero or below is swapped for a single Items.foodItem; creative use never lowers
      // the count.
      if (stack.count > 0) {
         return stack;
      } else {
         return new ItemStack(Items.foodItem);
      }
   }

   @Override
   public ItemStack onAdded(ItemStack stack, World world, Player player) {
      player.setItemInUse(stack, this.weight(stack));
      return stack;
   }

   @Override
   public int weight(ItemStack stack) {
      return 32;
   }

   @Override
   public EffectCategory getUseAction(ItemStack stack) {
      return EffectCategory.DRINK;
   }

   private static PayloadException wrapFailure(PayloadException failure) {
      // Returns the failure unchanged.
      return failure;
   }
}
