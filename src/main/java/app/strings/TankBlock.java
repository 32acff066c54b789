/*
 * Implements a block whose updateWireState takes a stack from a random slot of its own inventory.
 * It either pushes one item into the inventory on the side named by the POWER facing, or passes
 * the whole stack to an ItemAction. The resulting stack is then written back into that slot.
 * lookupRule returns that same ItemAction instance for every stack.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TankBlock extends ConnectableBlock {
   private static final long key38 = Bootstrap3.create(0xfc868af0fd67f9e6L ^ 0x62d4b1c6aaeca0fbL, 0x2af77ec8db8c4a9fL ^ 0x19443895b36245ddL, MethodHandles.lookup().lookupClass()).scale(0x33d715f81172abc9L ^ 0x33d77959cf935b5cL);
   private final ItemAction tickHandler = new ItemAction();
   public static boolean appeared;

   @Override
   public TileEntity createSlot(World world, int meta) {
      return new StringDecoder();
   }

   @Override
   protected void updateWireState(World world, BlockPos pos) {
      long localKey = key38 ^ (0x816e8066d01387e5L ^ 0x816e9c2b0b873843L);
      BlockPosContext context = new BlockPosContext(world, pos);
      // The context's hand is cast to TileEntityInventory; a null result ends the update with no
      // event played.
      TileEntityInventory inventory = (TileEntityInventory)context.getHand();
      if (inventory == null) {
         return;
      }

      if (appeared) {
         throw null;
      }

      int slot = inventory.pickRandomFreeSlot();
      // no slot to take from: play the failure event and stop
      if (slot < 0) {
         if (appeared) {
            throw null;
         }

         world.playEvent(855587541 ^ 855587132, pos, -1856202 ^ -1856202);
         if (appeared) {
            throw null;
         }

         return;
      }

      ItemStack stack = inventory.getSlot(slot);
      if (stack != null) {
         // POWER is read as a Direction, and only the neighbour it points at is checked for an
         // inventory.
         Direction facing = (Direction)world.getBlockState(pos).getValue(POWER);
         BlockPos target = pos.offsetByDirection(facing);
         ItemContainer targetInventory = EntityUtil.getInventoryAt(world, target.getX(), target.getY(), target.getZ());
         ItemStack result;
         if (targetInventory == null) {
            if (appeared) {
               throw null;
            }

            // With no inventory in front, the whole stack goes to the ItemAction; a returned stack
            // of count 0 is stored as null, which clears the slot.
            result = this.tickHandler.apply(context, stack);
            if (result != null) {
               if (appeared) {
                  throw null;
               }

               if (result.count == 0) {
                  result = null;
               }
            }
         } else {
            if (appeared) {
               throw null;
            }

            // Only a one-item split of a copy is offered, inserted through the face opposite
            // facing.
            ItemStack remaining = EntityUtil.insertStack(targetInventory, stack.copy().split(-245012515 ^ -245012516), facing.getOpposite());
            if (remaining == null) {
               if (appeared) {
                  throw null;
               }

               // one item went into the inventory in front
               result = stack.copy();
               // For example, a stack of 5 becomes 4, while a stack of 1 drops to 0 and the slot
               // is cleared with null.
               if ((result.count -= 2035308955 ^ 2035308954) == 0) {
                  result = null;
                  if (appeared) {
                     throw null;
                  }
               }
            } else {
               // If insertStack returned a stack, the slot gets back a copy of its stack with the
               // count unchanged.
               result = stack.copy();
            }
         }

         inventory.sendStack(slot, result);
      }
   }

   @Override
   protected ItemInteractor lookupRule(ItemStack stack) {
      return this.tickHandler;
   }
}
