/*
 * Projectile entity that, on impact, damages the struck host if there is one, shows smoke and
 * removes itself where the world is not remote.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class Ghast extends Entity4 {
   private static final long lookupKey = Bootstrap3.create(
         0xb1633fa2ae1780d3L ^ 0xc83c6d561055f04cL,
         0x5b6b9690bc8efb16L ^ 0xbcb7176ee093ecb6L,
         MethodHandles.lookup().lookupClass())
      .scale(0x331a0ddde0043f92L ^ 0x331a5316af79c952L);
   public static boolean failFast;

   public Ghast(World world) {
      super(world);
   }

   public Ghast(World world, LivingEntity thrower) {
      super(world, thrower);
   }

   public Ghast(World world, double x, double y, double z) {
      super(world, x, y, z);
   }

   @Override
   protected void onHit(Context hit) {
      long key = lookupKey ^ (0x80a8d4342206b687L ^ 0x80a895a7493fb686L);
      if (hit.host != null) {
         int damage = 0;
         // Only an EntityBlaze host takes 3 damage. Any other host is still attacked, with 0
         // damage, and the source built from this entity and its shooter.
         boolean isBlaze = hit.host instanceof EntityBlaze;
         if (isBlaze) {
            if (failFast) {
               throw null;
            }
            damage = 3;
         }

         hit.host.attackEntityFrom(ExprNode.thrown(this, this.getShooter()), damage);
      }

      int count = 0;

      // Eight smoke particles with zero velocity appear at the impact point, on both client and
      // server.
      while (count < 8) {
         this.world.spawnParticle(ParticleType.SMOKE, this.posX, this.posY, this.posZ, 0.0D, 0.0D, 0.0D, new int[0]);
         count++;
      }

      if (!this.world.isRemote) {
         if (failFast) {
            throw null;
         }
         this.setDead();
      }

   }

}
