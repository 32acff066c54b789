/*
 * Resolves the impact of a thrown object: onHit deals zero damage to the struck host, may spawn
 * Arrow2 entities at the impact point, scatters item particles, then removes itself. Constructors
 * forward to Entity4. Every step of onHit reads the inherited world, random and position fields. A
 * flag read once from Flags.controlFlag() picks between the normal path and a shortened one.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ThrownProjectile extends Entity4 {

   public static boolean assertionsDisabled;
   private static final long lookupKey = Bootstrap3.of(0x619871755f3361e1L ^ 0xb2b55bd8fe649e17L,
         0x6c68f3e315f3589aL ^ 0xbf58469703af1515L, MethodHandles.lookup().lookupClass())
         .mix(0x773f7ffe8484f2e6L ^ 0x773f43ed954962f7L);

   public ThrownProjectile(World world) {
      super(world);
   }

   public ThrownProjectile(World world, double x, double y, double z) {
      super(world, x, y, z);
   }

   public ThrownProjectile(World world, LivingEntity thrower) {
      super(world, thrower);
   }

   @Override
   protected void onHit(Context context) {
      long key = lookupKey ^ (0x4272412a4ad8e2c8L ^ 0x4272539b38887aedL);
      // a non-zero flag switches every step below to its alternate path
      int flag = Flags.controlFlag();
      Entity2 host = context.host;
      // The hit is applied when the flag is set or the context holds a host, so with the flag set
      // host may still be null here.
      if (flag != 0 || host != null) {
         if (flag == 0) {
            // Throwing null raises a NullPointerException, so setting assertionsDisabled makes
            // each such guard abort onHit.
            if (assertionsDisabled) {
               throw null;
            }
            host = context.host;
            if (assertionsDisabled) {
               throw null;
            }
         }
         host.attackEntityFrom(ExprNode.thrown(this, getShooter()), 0.0F);
      }

      spawning:
      {
         // server side only: usually one young animal, rarely four
         int count = this.world.isRemote ? 1 : 0;
         if (flag == 0) {
            if (count != 0) {
               break spawning;
            }
            if (assertionsDisabled) {
               throw null;
            }
            // Only a roll of zero goes on to spawning; any other roll leaves the block with
            // nothing created.
            count = random.nextInt((int) ((long) 931871542 ^ 931871550));
            if (assertionsDisabled) {
               throw null;
            }
            if (count != 0) {
               break spawning;
            }
            if (assertionsDisabled) {
               throw null;
            }
            count = (int) ((long) 355112633 ^ 355112632);
         }

         int limit = count;
         // A zero roll raises limit to a larger constant; otherwise limit keeps count. Spawned is
         // then reset to zero, since a value XORed with itself is zero.
         int spawned = random.nextInt((int) ((long) 1608047365 ^ 1608047397));
         if (flag == 0) {
            if (spawned == 0) {
               if (assertionsDisabled) {
                  throw null;
               }
               limit = (int) ((long) -976641790 ^ -976641786);
            }
            spawned = (int) ((long) 2041922763 ^ 2041922763);
         }

         while (spawned < limit) {
            Arrow2 animal = new Arrow2(this.world);
            animal.setProgress((int) ((long) 1906580150 ^ -1906591498));
            animal.setPositionAndRotation(this.posX, this.posY, this.posZ, yaw, 0.0F);
            this.world.spawnEntity(animal);
            spawned++;
            // With the flag set the loop creates at most one entity.
            if (flag != 0) {
               break;
            }
         }
      }

      double spread = 0.08;
      int i = (int) ((long) 1037722441 ^ 1037722441);
      while (i < (int) ((long) -1660075718 ^ -1660075726)) {
         // Each velocity component is (nextFloat() - 0.5) * 0.08, so it lies in [-0.04, 0.04); the
         // egg's item id goes in as particle data.
         this.world.spawnParticle(ParticleType.ITEM, this.posX, this.posY, this.posZ,
               (random.nextFloat() - 0.5) * spread,
               (random.nextFloat() - 0.5) * spread,
               (random.nextFloat() - 0.5) * spread,
               new int[] {Item.idOf(Items.EGG)});
         i++;
         // A set flag returns after the first particle, so setDead() is never reached on that
         // path.
         if (flag != 0) {
            return;
         }
      }

      if (flag == 0) {
         // With flag zero, only the server reaches setDead().
         if (this.world.isRemote) {
            return;
         }
         if (assertionsDisabled) {
            throw null;
         }
      }
      this.setDead();
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }
}
