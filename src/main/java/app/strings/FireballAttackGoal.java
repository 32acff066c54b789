/*
 * Gives EntityBlaze its attack behaviour, and is active only while the mob has a living attack
 * target. Within a squared distance of 4 it strikes in melee at most every 20 ticks. Within 256 it
 * runs a charge cycle: the first step sets the on-fire bit and waits 60 ticks, steps two to four
 * each fire one fireball 6 ticks apart, and the fifth step waits 100 ticks, resets and clears the
 * bit. Farther away, or on the reduced path, it only moves toward the target; clearTarget also
 * clears the on-fire bit.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class FireballAttackGoal extends Goal2 {
   public static boolean assertionsDisabled;
   /**
    * owner and mob are assigned the same blaze.
    */
   final EntityBlaze owner;
   private EntityBlaze mob;
   /**
    * Steps through the volley cycle from 0 to 5; reset by start and at the end of each volley.
    */
   private int chargeTicks;
   /**
    * Ticks left before the next melee hit or charge step; decremented at the start of every tick.
    */
   private int cooldown;

   private static final long key = Bootstrap3.create(0x229D37A51D8EF934L ^ 0x803C04D8E168AED1L, 0xD9024ED8A7FF41AAL ^ 0x297C239E24B47066L, MethodHandles.lookup().lookupClass()).scale(0x25ACCBBD78CBFBA7L ^ 0x25AC8C852EEDCCFDL);

   public FireballAttackGoal(EntityBlaze blaze) {
      super();
      this.owner = blaze;
      this.mob = this.owner;
      this.setPriority(3);
   }

   @Override
   public boolean findTarget() {
      long l = key ^ (0x4BC83E41729F6D0CL ^ 0x4BC804DDFA00CA27L);
      LivingEntity target = this.mob.getAttackTarget();
      int flag;
      try {
         if (target == null || !target.isAlive()) {
            flag = 0;
            // A missing or dead target keeps or ends the goal's inactive state, and tick expects
            // the non-null target this check requires.
            return (boolean) (flag != 0);
         }
         if (assertionsDisabled) {
            throw null;
         }
         flag = 1;

         return (boolean) (flag != 0);
      } catch (PayloadException e) {
         throw passThrough(e);
      }
   }

   @Override
   public void start() {
      this.chargeTicks = 0;
   }

   private static PayloadException passThrough(PayloadException e) {
      return e;
   }

   @Override
   public void tick() {
      long l = key ^ (0x242C3F5B928396B2L ^ 0x242C671A79B0A023L);
      this.cooldown -= 1;
      int state = Flags.state();
      LivingEntity target = this.mob.getAttackTarget();
      int flag = state;
      double distance = this.mob.getDistanceSqToEntity(target);

      try {
         // A non-zero state skips the attack and only keeps following the target
         boolean inRange = distance < 4.0;
         if (flag == 0 && inRange) {
            if (assertionsDisabled) {
               throw null;
            }

            if (this.cooldown <= 0) {
               // Limits melee to one hit every 20 ticks while in range.
               this.cooldown = 20;
               this.mob.attackEntityAsMob(target);
            }

            this.mob.getMoveHelper().setPath(target.posX, target.posY, target.posZ, 1.0);
         } else {
            if (flag == 0) {
               if (assertionsDisabled) {
                  throw null;
               }
               inRange = distance < 256.0;
            }

            if (inRange) {
               double dx = target.posX - this.mob.posX;
               if (assertionsDisabled) {
                  throw null;
               }
               // Aims from the mob's vertical centre to the target's vertical centre.
               double dy = target.getBoundingBox().minY + target.height / 2.0F - (this.mob.posY + this.mob.height / 2.0F);
               double dz = target.posZ - this.mob.posZ;

               if (flag == 0 && this.cooldown <= 0) {
                  ++this.chargeTicks;
                  if (this.chargeTicks == 1) {
                     this.cooldown = 60;
                     this.mob.setOnFire(true);
                  } else if (this.chargeTicks <= 4) {
                     this.cooldown = 6;
                  } else {
                     this.cooldown = 100;
                     this.chargeTicks = 0;
                     this.mob.setOnFire(false);
                  }

                  // Fires on steps 2, 3 and 4 only, giving three fireballs per volley.
                  if (this.chargeTicks > 1) {
                     // Spread is half the square root of the distance; for example a squared
                     // distance of 100 gives about 1.58.
                     float spread = MathHelper.sqrt(MathHelper.sqrtOfDouble(distance)) * 0.5F;
                     this.mob.world.playEvent((Player) null, 1009, new BlockPos((int) this.mob.posX,
                           (int) this.mob.posY, (int) this.mob.posZ), 0);

                     for (int shot = 0; shot < 1; ++shot) {
                        Slime fireball = new Slime(this.mob.world, this.mob, dx + this.mob.getRandom().nextGaussian() * spread, dy,
                              dz + this.mob.getRandom().nextGaussian() * spread);
                        // Spawns half a block above the mob's vertical centre.
                        fireball.posY = this.mob.posY + this.mob.height / 2.0F + 0.5;
                        this.mob.world.spawnEntity(fireball);
                     }
                  }
               }

               this.mob.getLookHelper().lookAt(target, 10.0F, 10.0F);
            }

            if (flag != 0 || !inRange) {
               // Drops the current path before steering straight at the target's position.
               this.mob.getView().clearPath();
               this.mob.getMoveHelper().setPath(target.posX, target.posY, target.posZ, 1.0);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         }
      } catch (PayloadException e) {
         throw passThrough(e);
      }

      super.tick();
   }

   @Override
   public void clearTarget() {
      this.mob.setOnFire(false);
   }
}
