package app.strings;

/**
 * A thrown eye that flies toward a target position: it turns its course there, climbs while it is far
 * and sinks when it is close. After 80 ticks it falls back as an item, or one time in five it breaks.
 */
public class EnderEye extends Entity2 {
   private static final int LIFETIME = 80;
   private double targetX;
   private double targetY;
   private double targetZ;
   private int life;
   private boolean breaks;

   public EnderEye(World world) {
      super(world);
      this.setSize(0.25F, 0.25F);
      this.noGravity = true;
   }

   public EnderEye(World world, double x, double y, double z) {
      this(world);
      this.setPosition(x, y, z);
      this.targetX = x;
      this.targetY = y;
      this.targetZ = z;
   }

   /** Sets the block the eye flies to and restarts its flight. */
   public void setTarget(BlockPos pos) {
      this.targetX = pos.getX() + 0.5D;
      this.targetY = pos.getY() + 0.5D;
      this.targetZ = pos.getZ() + 0.5D;
      this.life = 0;
      this.breaks = this.random.nextInt(5) == 0;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      double dx = this.targetX - this.posX;
      double dz = this.targetZ - this.posZ;
      double horizontal = Math.sqrt(dx * dx + dz * dz);
      double speed = Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);
      if (horizontal > 0.001D) {
         // The course turns a tenth of the way toward the target each tick, at up to 0.4 blocks a tick.
         double wanted = Math.min(0.4D, horizontal * 0.1D + speed);
         this.motionX += (dx / horizontal * wanted - this.motionX) * 0.1D;
         this.motionZ += (dz / horizontal * wanted - this.motionZ) * 0.1D;
      }
      double climb = horizontal > 2.0D ? 0.05D : -0.05D;
      if (horizontal <= 2.0D && this.posY < this.targetY) {
         climb = 0.0D;
      }
      this.motionY += (climb - this.motionY) * 0.2D;
      this.setPosition(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
      this.yaw = (float) (Math.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
      this.pitch = (float) (Math.atan2(this.motionY, Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ)) * 180.0D / Math.PI);
      if (this.world.isRemote) {
         this.world.spawnParticle(ParticleType.PORTAL, this.posX - this.motionX * 0.25D + this.random.nextDouble() * 0.6D - 0.3D,
               this.posY - this.motionY * 0.25D - 0.5D, this.posZ - this.motionZ * 0.25D + this.random.nextDouble() * 0.6D - 0.3D,
               this.motionX, this.motionY, this.motionZ);
         return;
      }
      if (++this.life > LIFETIME) {
         this.setDead();
         if (!this.breaks) {
            this.dropItem(new ItemStack(Items.enderEye), 0.0F);
         }
      }
   }

   @Override
   public float getBrightness(float partialTicks) {
      return 1.0F;
   }
}
