package app.strings;

/**
 * An orb of experience: it falls, floats up in water, drifts to the nearest player within eight blocks
 * and gives that player its points when it touches it; it vanishes after five minutes.
 */
public class XpOrb extends Entity2 {
   public int xpColor;
   public int xpOrbAge;
   public int delayBeforeCanPickup;
   private int xpOrbHealth = 5;
   private int xpValue;
   private Player closestPlayer;
   private int xpTargetColor;

   public XpOrb(World world, double x, double y, double z, int value) {
      super(world);
      this.setSize(0.5F, 0.5F);
      this.setPosition(x, y, z);
      this.yaw = (float) (Math.random() * 360.0D);
      this.motionX = (float) (Math.random() * 0.2D - 0.1D) * 2.0F;
      this.motionY = (float) (Math.random() * 0.2D) * 2.0F;
      this.motionZ = (float) (Math.random() * 0.2D - 0.1D) * 2.0F;
      this.xpValue = value;
   }

   public XpOrb(World world) {
      super(world);
      this.setSize(0.25F, 0.25F);
   }

   @Override
   protected boolean canTriggerWalking() {
      return false;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      if (this.delayBeforeCanPickup > 0) {
         this.delayBeforeCanPickup--;
      }
      this.prevPosX = this.posX;
      this.prevPosY = this.posY;
      this.prevPosZ = this.posZ;
      this.motionY -= 0.03D;
      if (this.isInWater()) {
         this.motionY = 0.2D;
      }
      if (this.xpTargetColor < this.xpColor - 20 + this.entityId % 100) {
         if (this.closestPlayer == null || this.closestPlayer.getDistanceSqToEntity(this) > 64.0D) {
            Entity2 nearest = this.world.getClosestPlayer(this, 8.0D);
            this.closestPlayer = nearest instanceof Player ? (Player) nearest : null;
         }
         this.xpTargetColor = this.xpColor;
      }
      if (this.closestPlayer != null && this.closestPlayer.isSpectator()) {
         this.closestPlayer = null;
      }
      if (this.closestPlayer != null) {
         double dx = (this.closestPlayer.posX - this.posX) / 8.0D;
         double dy = (this.closestPlayer.posY + this.closestPlayer.getEyeHeight() / 2.0D - this.posY) / 8.0D;
         double dz = (this.closestPlayer.posZ - this.posZ) / 8.0D;
         double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
         double pull = 1.0D - distance;
         if (pull > 0.0D) {
            pull *= pull;
            this.motionX += dx / distance * pull * 0.1D;
            this.motionY += dy / distance * pull * 0.1D;
            this.motionZ += dz / distance * pull * 0.1D;
         }
      }
      this.moveEntity(this.motionX, this.motionY, this.motionZ);
      float friction = 0.98F;
      if (this.onGround) {
         friction = 0.58800006F;
      }
      this.motionX *= friction;
      this.motionY *= 0.98D;
      this.motionZ *= friction;
      if (this.onGround) {
         this.motionY *= -0.9D;
      }
      this.xpColor++;
      this.xpOrbAge++;
      if (this.xpOrbAge >= 6000) {
         this.setDead();
      }
      if (!this.world.isRemote && this.closestPlayer != null && this.delayBeforeCanPickup == 0
            && this.closestPlayer.getDistanceSqToEntity(this) < 1.0D) {
         this.onCollideWithPlayer(this.closestPlayer);
      }
   }

   /** Gives the orb's points to the player that touches it. */
   public void onCollideWithPlayer(Player player) {
      if (!this.world.isRemote && this.delayBeforeCanPickup == 0) {
         this.playSound("random.orb", 0.1F, 0.5F * ((this.random.nextFloat() - this.random.nextFloat()) * 0.7F + 1.8F));
         player.addExperience(this.xpValue);
         this.setDead();
      }
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      if (this.isEntityInvulnerable(source)) {
         return false;
      }
      this.setBeenAttacked();
      this.xpOrbHealth = (int) (this.xpOrbHealth - amount);
      if (this.xpOrbHealth <= 0) {
         this.setDead();
      }
      return false;
   }

   public int getXpValue() {
      return this.xpValue;
   }

   /** Splits a number of points into the size of the next orb to drop. */
   public static int getXPSplit(int points) {
      int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};
      for (int size : sizes) {
         if (points >= size) {
            return size;
         }
      }
      return 1;
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      tag.putShort("Health", (short) this.xpOrbHealth);
      tag.putShort("Age", (short) this.xpOrbAge);
      tag.putShort("Value", (short) this.xpValue);
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      this.xpOrbHealth = tag.getShort("Health") & 255;
      this.xpOrbAge = tag.getShort("Age");
      this.xpValue = tag.getShort("Value");
   }
}
