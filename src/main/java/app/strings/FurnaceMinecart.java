package app.strings;

/**
 * The rail cart that carries a furnace. Coal given to it burns for a while and pushes the cart
 * away from the player who fed it; data watcher entry 16 says whether it is powered.
 */
public class FurnaceMinecart extends Creature2 {
   private int fuel;
   public double pushX;
   public double pushZ;

   public FurnaceMinecart(World world, double x, double y, double z) {
      super(world, x, y, z);
   }

   @Override
   public CreatureKind getMinecartType() {
      return CreatureKind.FURNACE;
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.dataWatcher.register(16, (byte) 0);
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      if (this.fuel > 0) {
         --this.fuel;
      }
      if (this.fuel <= 0) {
         this.pushX = 0.0D;
         this.pushZ = 0.0D;
      }
      this.setPowered(this.fuel > 0);
      if (this.isPowered() && this.rand.nextInt(4) == 0) {
         this.world.spawnParticle(ParticleType.LARGE_SMOKE, this.posX, this.posY + 0.8D, this.posZ, 0.0D, 0.0D, 0.0D);
      }
   }

   @Override
   protected double getMaxSpeed() {
      return 0.2D;
   }

   @Override
   public void dropAsItem(ExprNode source) {
      super.dropAsItem(source);
      if (!source.isExplosive()) {
         this.dropItem(new ItemStack(Blocks.FURNACE, 1), 0.0F);
      }
   }

   @Override
   protected void moveAlongRail(BlockPos pos, BlockState state) {
      super.moveAlongRail(pos, state);
      double push = this.pushX * this.pushX + this.pushZ * this.pushZ;
      // The push keeps the direction the cart runs along the rail.
      if (push > 1.0E-4D && this.motionX * this.motionX + this.motionZ * this.motionZ > 0.001D) {
         push = Math.sqrt(push);
         this.pushX /= push;
         this.pushZ /= push;
         if (this.pushX * this.motionX + this.pushZ * this.motionZ < 0.0D) {
            this.pushX = 0.0D;
            this.pushZ = 0.0D;
         } else {
            double speed = push / this.getMaxSpeed();
            this.pushX *= speed;
            this.pushZ *= speed;
         }
      }
   }

   @Override
   protected void applyDrag() {
      double push = this.pushX * this.pushX + this.pushZ * this.pushZ;
      if (push > 1.0E-4D) {
         push = Math.sqrt(push);
         this.pushX /= push;
         this.pushZ /= push;
         this.motionX *= 0.8D;
         this.motionY *= 0.0D;
         this.motionZ *= 0.8D;
         this.motionX += this.pushX * 1.0D;
         this.motionZ += this.pushZ * 1.0D;
      } else {
         this.motionX *= 0.98D;
         this.motionY *= 0.0D;
         this.motionZ *= 0.98D;
      }
      super.applyDrag();
   }

   /** Coal in the player's hand adds 3600 ticks of fuel; the cart is pushed away from the player. */
   @Override
   public boolean canUseItem(Player player) {
      ItemStack stack = player.inventory.getCurrentItem();
      if (stack != null && stack.getItem() == Items.coal) {
         if (!player.abilities.creative && --stack.count == 0) {
            player.inventory.sendStack(player.inventory.currentItem, null);
         }
         this.fuel += 3600;
      }
      this.pushX = this.posX - player.posX;
      this.pushZ = this.posZ - player.posZ;
      return true;
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.setDouble("PushX", this.pushX);
      tag.setDouble("PushZ", this.pushZ);
      tag.setShort("Fuel", (short) this.fuel);
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.pushX = tag.getDouble("PushX");
      this.pushZ = tag.getDouble("PushZ");
      this.fuel = tag.getShort("Fuel");
   }

   public boolean isPowered() {
      return (this.dataWatcher.getByte(16) & 1) != 0;
   }

   protected void setPowered(boolean powered) {
      this.dataWatcher.update(16, (byte) (powered ? 1 : 0));
   }

   @Override
   public BlockState getDefaultRailState() {
      return Blocks.LIT_FURNACE.getDefaultState();
   }
}
