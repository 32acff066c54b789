package app.strings;

/**
 * A thrown pearl: where it lands it carries its thrower, a player of the same world, and costs the
 * thrower 5 points of fall damage.
 */
public class Cow extends Entity4 {
   public Cow(World world) {
      super(world);
   }

   public Cow(World world, LivingEntity thrower) {
      super(world, thrower);
   }

   @Override
   protected void onHit(Context hit) {
      LivingEntity thrower = this.getShooter();
      if (hit.host != null) {
         hit.host.attackEntityFrom(ExprNode.thrown(this, thrower), 0.0F);
      }
      for (int i = 0; i < 32; ++i) {
         this.world.spawnParticle(ParticleType.PORTAL, this.posX, this.posY + this.random.nextDouble() * 2.0D, this.posZ,
               this.random.nextGaussian(), 0.0D, this.random.nextGaussian());
      }
      if (this.world.isRemote) {
         return;
      }
      if (thrower instanceof ServerPlayer) {
         ServerPlayer player = (ServerPlayer) thrower;
         if (player.connection != null && player.world == this.world && player.isEntityAlive()) {
            if (player.isRiding()) {
               player.mountEntity(null);
            }
            player.connection.teleport(this.posX, this.posY, this.posZ, player.yaw, player.pitch);
            player.fallDistance = 0.0F;
            player.attackEntityFrom(ExprNode.thirdPiercing, 5.0F);
         }
      }
      this.setDead();
   }
}
