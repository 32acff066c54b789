package app.strings;

/**
 * A launched rocket: it speeds up as it climbs and bursts when its flight time, read from the rocket
 * item ("Fireworks"/"Flight"), has run out.
 */
public class FireworkRocket extends Entity2 {
   private static final byte BURST = 17;
   private int fireworkAge;
   private int lifetime;
   private ItemStack rocket;

   public FireworkRocket(World world) {
      super(world);
      this.setSize(0.25F, 0.25F);
   }

   public FireworkRocket(World world, double x, double y, double z, ItemStack rocket) {
      this(world);
      this.setPosition(x, y, z);
      this.rocket = rocket == null ? null : rocket.copy();
      int flight = 1;
      if (rocket != null && rocket.hasTag()) {
         flight += rocket.getTag().getCompound("Fireworks").getByte("Flight");
      }
      this.motionX = this.random.nextGaussian() * 0.001D;
      this.motionZ = this.random.nextGaussian() * 0.001D;
      this.motionY = 0.05D;
      this.lifetime = 10 * flight + this.random.nextInt(6) + this.random.nextInt(7);
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      this.motionX *= 1.15D;
      this.motionZ *= 1.15D;
      this.motionY += 0.04D;
      this.moveEntity(this.motionX, this.motionY, this.motionZ);
      double horizontal = Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);
      this.yaw = (float) (Math.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
      this.pitch = (float) (Math.atan2(this.motionY, horizontal) * 180.0D / Math.PI);
      this.fireworkAge++;
      if (this.world.isRemote) {
         this.world.spawnParticle(ParticleType.SPARK, this.posX, this.posY - 0.3D, this.posZ,
               this.random.nextGaussian() * 0.05D, -this.motionY * 0.5D, this.random.nextGaussian() * 0.05D);
      } else if (this.fireworkAge > this.lifetime) {
         this.world.setEntityState(this, BURST);
         this.setDead();
      }
   }

   /** On the client the burst is a shower of sparks. */
   @Override
   public void handleStatusUpdate(byte id) {
      if (id == BURST && this.world.isRemote) {
         for (int i = 0; i < 40; ++i) {
            this.world.spawnParticle(ParticleType.SPARK, this.posX, this.posY, this.posZ,
                  this.random.nextGaussian() * 0.15D, this.random.nextGaussian() * 0.15D, this.random.nextGaussian() * 0.15D);
         }
         return;
      }
      super.handleStatusUpdate(id);
   }

   @Override
   public boolean canBeCollidedWith() {
      return false;
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      tag.putInt("Life", this.fireworkAge);
      tag.putInt("LifeTime", this.lifetime);
      if (this.rocket != null) {
         tag.putCompound("FireworksItem", this.rocket.writeToTag(new CompoundTag()));
      }
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      this.fireworkAge = tag.getInt("Life");
      this.lifetime = tag.getInt("LifeTime");
      if (tag.hasKey("FireworksItem")) {
         this.rocket = ItemStack.fromTag(tag.getCompound("FireworksItem"));
      }
   }
}
