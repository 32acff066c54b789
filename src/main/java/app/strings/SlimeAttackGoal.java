/*
 * Drives a slime's attack. The goal holds while its target lives and is not an invulnerable
 * player, and each tick it turns the slime toward the target and hops along its yaw.
 */
package app.strings;

/** A slime's attack: it turns to its target and hops at it, and gives up after fifteen seconds. */
public class SlimeAttackGoal extends Goal2 {
   private final SlimeEntity slime;
   private int timeout;

   public SlimeAttackGoal(SlimeEntity slime) {
      this.slime = slime;
      this.setPriority(2);
   }

   @Override
   public boolean findTarget() {
      LivingEntity target = this.slime.getAttackTarget();
      return target != null && target.isEntityAlive()
            && !(target instanceof Player && ((Player) target).abilities.invulnerable);
   }

   @Override
   public void start() {
      this.timeout = 300;
   }

   @Override
   public boolean canContinue() {
      // The count drops before the test, so from 300 the goal continues for 299 checks and ends on
      // the 300th.
      return this.findTarget() && --this.timeout > 0;
   }

   @Override
   public void tick() {
      this.slime.faceEntity(this.slime.getAttackTarget(), 10.0F, 10.0F);
      if (this.slime.getMoveHelper() instanceof MoveControl) {
         ((MoveControl) this.slime.getMoveHelper()).setDirection(this.slime.yaw, true);
      }
   }
}
