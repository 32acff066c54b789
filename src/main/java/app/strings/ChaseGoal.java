/*
 * Runs the owner's close attack on its current attack target. findTarget admits the goal only for
 * a living target, and start primes a countdown and turns the owner toward the target. Each tick
 * then keeps the owner still and aimed until a charged hit lands. The ticks counter is the state
 * shared by start and tick, so start must run before ticking. clearTarget undoes the flag, the
 * target and the flee goal.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class ChaseGoal extends Goal2 {
   final Dolphin outer;
   private Dolphin owner;
   private static final long seed = Bootstrap3.create(0x2cc4cb8b4cdcb76eL ^ 0xee9471c49e5f744fL, 0x9ea5f63e2595370cL ^ 0x3226c8cdcd55c288L, MethodHandles.lookup().lookupClass())
      .scale(0xd913ad39daffe4e7L ^ 0xd913350fecfc52beL);
   public static boolean assertionsDisabled;
   private int ticks;

   /**
    * Returns its argument unchanged, so each catch block rethrows the same PayloadException.
    */
   private static PayloadException rethrow(PayloadException exception) {
      return exception;
   }

   @Override
   public boolean findTarget() {
      long key = seed ^ (0x6c4a527d5a80e7c3L ^ 0x6c4a194c808ded20L);
      LivingEntity target = this.owner.getAttackTarget();

      try {
         if (target == null || !target.isAlive()) {
            return false;
         }

         if (assertionsDisabled) {
            throw null;
         }

         return true;
      } catch (PayloadException exception) {
         throw rethrow(exception);
      }
   }

   @Override
   public void start() {
      // Starting at -10 means the tenth tick reaches 0, where the target id is flagged and entity
      // state 21 is sent; the hit follows once ticks reach getMaxAge.
      this.ticks = -10;
      this.owner.getNavigation().clearPath();
      this.owner.getAimController().lookAt(this.owner.getAttackTarget(), 90.0F, 90.0F);
      this.owner.isAirBorne = true;
   }

   @Override
   public void clearTarget() {
      Dolphin.setFlagValue(this.owner, 0);
      this.owner.setAttackTarget(null);
      Dolphin.getFleeGoal(this.owner).markStopped();
   }

   @Override
   public void tick() {
      long key = seed ^ (0x27255cfcfef331e8L ^ 0x272575104752aab1L);
      LivingEntity target = this.owner.getAttackTarget();

      try {
         this.owner.getNavigation().clearPath();
         this.owner.getAimController().lookAt(target, 90.0F, 90.0F);
         boolean visible = this.owner.canEntityBeSeen(target);
         // Losing sight drops the target, which ends the attack without damage; the counter is
         // left as it is.
         if (!visible) {
            if (assertionsDisabled) {
               throw null;
            }

            this.owner.setAttackTarget(null);
            return;
         }

         this.ticks++;
         if (assertionsDisabled) {
            throw null;
         }

         if (this.ticks == 0) {
            Dolphin.setFlagValue(this.owner, this.owner.getAttackTarget().getId());
            this.owner.world.setEntityState(this.owner, (byte)21);
         } else if (this.ticks >= this.owner.getMaxAge()) {
            // Base 1, plus 2 on HARD, plus 2 when angry, so an angry owner on HARD deals 5 as
            // indirect magic, then a second hit equal to its attack damage attribute.
            float damage = 1.0F;
            if (this.owner.world.getDifficulty() == Difficulty.HARD) {
               damage += 2.0F;
            }

            if (this.owner.isAngry()) {
               damage += 2.0F;
            }

            target.attackEntityFrom(ExprNode.indirectMagic(this.owner, this.owner), damage);
            target.attackEntityFrom(ExprNode.mob(this.owner), (float)this.owner.getAttribute(Attributes3.attackDamage).getValue());
            this.owner.setAttackTarget(null);
         }
      } catch (PayloadException exception) {
         throw rethrow(exception);
      }

      super.tick();
   }

   @Override
   public boolean canContinue() {
      long key = seed ^ (0xce04a90c8b2c4e88L ^ 0xce04c0b1563042caL);

      try {
         if (!super.canContinue()) {
            return false;
         }

         if (!this.owner.isAngry()) {
            if (assertionsDisabled) {
               throw null;
            }

            // A calm owner continues only while the target is more than 3 units away (squared
            // distance above 9); at 2 units, 4 is not above 9, so it stops.
            if (!(this.owner.getDistanceSqToEntity(this.owner.getAttackTarget()) > 9.0)) {
               return false;
            }
         }

         if (assertionsDisabled) {
            throw null;
         }

         return true;
      } catch (PayloadException exception) {
         throw rethrow(exception);
      }
   }

   public ChaseGoal(Dolphin outer) {
      // outer and owner refer to the same Dolphin.
      this.outer = outer;
      this.owner = this.outer;
      this.setPriority(3);
   }
}
