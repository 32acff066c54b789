/*
 * A minecart showing a hopper block, with five slots, that collects items on the server only. Each
 * tick onUpdate counts the cooldown down. When it reaches zero it calls pullItems, and a success
 * sets a four-tick cooldown and marks the cart dirty. pullItems takes one item from an inventory
 * directly above when there is one. Only when there is none does it take whole item stacks from
 * the Creeper entities in its bounding box, widened by 0.25 horizontally. Breaking the cart drops
 * a hopper item on top of what the superclass drops.
 */
package app.strings;

import java.util.List;

/**
 * A minecart carrying a hopper: five slots that take in the items of the inventory above it and
 * the dropped items it rolls over, every fourth tick.
 */
public class HopperMinecart extends SlotEntity {
   /**
    * Starting at -1, the first decrement gives -2. That value is clamped to 0, so the cart tries
    * to pull on its first server tick.
    */
   private int transferCooldown = -1;

   public HopperMinecart(World world) {
      super(world);
   }

   public HopperMinecart(World world, double x, double y, double z) {
      super(world, x, y, z);
   }

   @Override
   public CreatureKind getMinecartType() {
      return CreatureKind.HOPPER;
   }

   @Override
   public BlockState getDefaultRailState() {
      return Blocks.HOPPER.getDefaultState();
   }

   @Override
   public int getDefaultDisplayOffset() {
      return 1;
   }

   @Override
   public int getSize() {
      return 5;
   }

   @Override
   public Container createRenderer(PlayerInventory inventory, Player player) {
      return new InventoryContainer(inventory, this, player);
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      if (this.world.isRemote || !this.isEntityAlive()) {
         return;
      }
      if (--this.transferCooldown <= 0) {
         this.transferCooldown = 0;
         // A failed pull leaves the cooldown at 0, so it is tried again on the next tick.
         if (this.pullItems()) {
            this.transferCooldown = 4;
            this.markDirty();
         }
      }
   }

   /** Takes one item from the inventory above, else picks up the dropped items beside the cart. */
   private boolean pullItems() {
      ItemContainer above = EntityUtil.getInventoryAt(this.world, this.posX, this.posY + 1.0D, this.posZ);
      if (above != null) {
         for (int slot = 0; slot < above.getSize(); ++slot) {
            ItemStack stack = above.getSlot(slot);
            // A one-item copy is offered. The source slot loses its item only when insertStack
            // returns null for it, and at most one item moves per call.
            if (stack != null && EntityUtil.insertStack(this, stack.copy().split(1), null) == null) {
               above.getStackAt(slot, 1);
               above.markDirty();
               return true;
            }
         }
         // When an inventory stands above, the items on the ground are not collected, even if
         // nothing could move.
         return false;
      }
      List items = this.world.getEntitiesOfType(Creeper.class, this.getBoundingBox().grow(0.25D, 0.0D, 0.25D));
      for (Object value : items) {
         Creeper item = (Creeper) value;
         if (item.isEntityAlive() && item.getStack() != null) {
            ItemStack rest = EntityUtil.insertStack(this, item.getStack().copy(), null);
            // An entity is removed only when its whole stack fit. Otherwise it is left as it is
            // and the next one is tried.
            if (rest == null) {
               item.setDead();
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public void dropAsItem(ExprNode source) {
      super.dropAsItem(source);
      this.dropItem(Item.itemOf(Blocks.HOPPER), 1, 0.0F);
   }
}
