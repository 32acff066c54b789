/*
 * Villager goal that applies while the villager is alive, on the ground, not in water, and its
 * velocity has not changed. It also needs the player from getScene to be within 4 blocks with an
 * open Container. start halts pathing, and clearTarget drops that player.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TargetSearchGoal extends Goal2 {
   private EntityVillager owner;
   private static final long key = Bootstrap3.forClass(0xb1b405b9309fed13L ^ 0x5f8fa4d531f986beL,
         0x5b9507cbb7008616L ^ 0x7bd06781853649b3L, MethodHandles.lookup().lookupClass())
      .derive(0xf5ffd50b1e0b2638L ^ 0xf5ff3c102c3fff1aL);

   @Override
   public boolean findTarget() {
      // key-derived value, not used further
      long seed = key ^ 0xed95502a5ccd8ca0L ^ 0xed95725f14c77784L;
      if (this.owner.isAlive() && !this.owner.isInWater() && this.owner.onGround && !this.owner.velocityChanged) {
         Player target = this.owner.getScene();
         if (target == null) {
            return false;
         } else {
            // 16.0 is 4 blocks squared.
            return this.owner.getDistanceSqToEntity(target) > 16.0D ? false : target.openContainer instanceof Container;
         }
      } else {
         return false;
      }
   }

   @Override
   public void start() {
      this.owner.getView().clearPath();
   }

   @Override
   public void clearTarget() {
      this.owner.setScene((Player)null);
   }

   public TargetSearchGoal(EntityVillager owner) {
      this.owner = owner;
      this.setPriority(5);
   }
}
