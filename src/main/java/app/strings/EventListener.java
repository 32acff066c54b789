/*
 * Runs the ghast's fireball attack as a goal: findTarget lets it run while the ghast has a target,
 * start zeroes the timer, tick counts the charge, fires and shows the attacking state, and
 * clearTarget turns that state off.
 */
package app.strings;

/**
 * The ghast's attack: while its target is in sight within 64 blocks it charges, and after a second it
 * shoots an exploding fireball from its face; then it rests two seconds before charging again.
 */
public class EventListener extends Goal2 {
   private final EntityGhast ghast;
   public int attackTimer;

   public EventListener(EntityGhast ghast) {
      this.ghast = ghast;
   }

   @Override
   public boolean findTarget() {
      return this.ghast.getAttackTarget() != null;
   }

   @Override
   public void start() {
      this.attackTimer = 0;
   }

   @Override
   public void clearTarget() {
      this.ghast.setAttacking(false);
   }

   @Override
   public void tick() {
      // tick relies on findTarget having found a target; a null target here would throw on the
      // distance check.
      LivingEntity target = this.ghast.getAttackTarget();
      // 4096 is 64 squared, so the squared distance is compared without a square root.
      if (target.getDistanceSqToEntity(this.ghast) < 4096.0D && this.ghast.canEntityBeSeen(target)) {
         ++this.attackTimer;
         if (this.attackTimer == 20) {
            Vector3 look = this.ghast.getLook(1.0F);
            double dx = target.posX - (this.ghast.posX + look.x * 4.0D);
            double dy = target.getBoundingBox().minY + target.height / 2.0F - (0.5D + this.ghast.posY + this.ghast.height / 2.0F);
            double dz = target.posZ - (this.ghast.posZ + look.z * 4.0D);
            Blaze fireball = new Blaze(this.ghast.world, this.ghast, dx, dy, dz);
            fireball.mode = this.ghast.getDataValue();
            fireball.posX = this.ghast.posX + look.x * 4.0D;
            fireball.posY = this.ghast.posY + this.ghast.height / 2.0F + 0.5D;
            fireball.posZ = this.ghast.posZ + look.z * 4.0D;
            this.ghast.world.spawnEntity(fireball);
            // From -40 the timer needs 60 more in-sight ticks to reach 20 again, which sets the
            // gap between shots.
            this.attackTimer = -40;
         }
      } else if (this.attackTimer > 0) {
         // Out of sight the charge drains by one per tick down to 0; a negative cooldown is left
         // as it is.
         --this.attackTimer;
      }
      // Attacking shows while the timer is 11 to 19; on the firing tick it is already -40, so the
      // state turns off.
      this.ghast.setAttacking(this.attackTimer > 10);
   }
}
