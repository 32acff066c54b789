/*
 * Projectile entity that, when it hits something on the server, damages the host, rewards or
 * stands in for its shooter, gives living hosts a wither effect scaled by difficulty, then
 * explodes and removes itself. A byte in data watcher slot 10 marks it tamed. setFlag writes that
 * byte and isTamed reads it, and the tamed state changes inertia and caps explosion resistance.
 * The static initializer derives a DES key from bootKey, decrypts itemName and uses it as the game
 * rule key for the explosion's last flag.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Wolf extends BaseEntity {
   private static final long bootKey = Bootstrap3.create(
         0x6ad5a06f1eba8786L ^ 0x58c458ce55251c43L,
         0xeebcbd683701768fL ^ 0x6065f5c3105df18dL,
         MethodHandles.lookup().lookupClass())
      .scale(0x6d9ad62e24e8f65bL ^ 0x6d9a766e934afeecL);
   public static boolean failFast;
   private static final String itemName;

   static {
      try {
         long key = bootKey ^ (0x5e10fff6c1c20fceL ^ 0x5e109ab5b4fd83e6L);
         // The cipher is DES in CBC mode with PKCS5 padding, and the IV is eight zero bytes.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // the DES key is the bytes of the derived key, most significant first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            // Shifting left by i*8 and then unsigned right by 56 isolates byte i, counted from the
            // top. For example, key 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         itemName = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // rethrow lets any Throwable escape unchecked. The throw also lets the compiler accept
         // that the final itemName is never left unassigned.
         throw rethrow(thrown);
      }
   }

   public Wolf(World world, double x, double y, double z, double accelX, double accelY, double accelZ) {
      super(world, x, y, z, accelX, accelY, accelZ);
      // The hitbox is 0.3125 by 0.3125. Each constructor sets the same size.
      this.setSize(5.0F / 16.0F, 5.0F / 16.0F);
   }

   @Override
   protected void entityInit() {
      // Slot 10 starts at 0, so a new projectile is untamed.
      this.dataWatcher.register(10, (byte) 0);
   }

   public Wolf(World world) {
      super(world);
      this.setSize(5.0F / 16.0F, 5.0F / 16.0F);
   }

   @Override
   protected void onHit(Context hit) {
      long key = bootKey ^ (0xf9932f47490699deL ^ 0xf9934115b841e264L);
      Entity2 target = this;
      // Clients return here, so damage, effect, explosion and removal happen only on the server.
      if (this.world.isRemote) {
         return;
      }
      if (failFast) {
         throw null;
      }
      target = hit.host;
      if (failFast) {
         throw null;
      }

      effect:
      if (target != null) {
         Entity2 victim = this.shooter;
         if (failFast) {
            throw null;
         }

         if (victim != null) {
            if (failFast) {
               throw null;
            }
            // With a shooter, the host takes 8 damage credited to that shooter. If the damage
            // lands, a surviving host triggers the shooter's enchantments, and a killed host heals
            // the shooter by 5.
            boolean damaged = hit.host.attackEntityFrom(ExprNode.mob(this.shooter), 8.0F);
            if (failFast) {
               throw null;
            }
            if (damaged) {
               if (failFast) {
                  throw null;
               }
               if (hit.host.isEntityAlive()) {
                  this.shooter.applyEnchantments(this.shooter, hit.host);
               } else {
                  if (failFast) {
                     throw null;
                  }
                  this.shooter.heal(5.0F);
               }
            }
         } else {
            // Without a shooter, the host takes 5 magic-piercing damage instead.
            victim = hit.host;
            if (failFast) {
               throw null;
            }
            victim.attackEntityFrom(ExprNode.magicPiercing, 5.0F);
         }

         // Only LivingEntity hosts can receive the effect. Any other host skips straight to the
         // explosion.
         int duration = hit.host instanceof LivingEntity ? 1 : 0;
         if (duration == 0) {
            break effect;
         }
         if (failFast) {
            throw null;
         }
         duration = 0;

         // The duration is in seconds: 10 on NORMAL, 40 on HARD, and 0 on every other difficulty,
         // which adds no effect.
         Difficulty difficulty = this.world.getDifficulty();
         Difficulty level = Difficulty.NORMAL;
         if (difficulty == level) {
            if (failFast) {
               throw null;
            }
            duration = 10;
         } else {
            difficulty = this.world.getDifficulty();
            level = Difficulty.HARD;
            if (failFast) {
               throw null;
            }

            if (difficulty == level) {
               duration = 40;
            }
         }

         // The effect lasts 20 ticks per second at amplifier 1. On HARD that is 800 ticks.
         if (duration > 0) {
            ((LivingEntity) hit.host)
               .addEffect(new ListItem(ItemKind.wither.typeId, 20 * duration, 1));
            if (failFast) {
               throw null;
            }
         }
      }

      // The explosion runs whether or not a host was hit: strength 1, no fire, and the final flag
      // read from the game rule named by itemName.
      this.world.createExplosion(this, this.posX, this.posY, this.posZ, 1.0F, false, this.world.getGameRules().getBoolean(itemName));
      this.setDead();
   }

   @Override
   protected float getInertia() {
      long key = bootKey ^ (0xe0ba5f59df883a62L ^ 0xe0ba17e1b0c43deaL);
      if (this.isTamed()) {
         if (failFast) {
            throw null;
         }
         return 0.73F;
      }
      return super.getInertia();
   }

   @Override
   public float getExplosionResistance(Explosion explosion, World world, BlockPos pos, BlockState state) {
      long key = bootKey ^ (0x3a7abaff962da965L ^ 0x3a7aeaa642cf3de1L);
      float resistance = super.getExplosionResistance(explosion, world, pos, state);
      // Untamed projectiles, bedrock, the end portal, the end portal frame and the command block
      // keep the parent resistance. Any other block is capped at 0.8, so a parent value of 1.5
      // becomes 0.8 while 0.5 stays 0.5.
      if (!this.isTamed() || state.getBlock() == Blocks.bedrock) {
         return resistance;
      }
      if (failFast) {
         throw null;
      }
      if (state.getBlock() == Blocks.endPortal) {
         return resistance;
      }
      if (failFast) {
         throw null;
      }
      if (state.getBlock() == Blocks.endPortalFrame) {
         return resistance;
      }
      if (failFast) {
         throw null;
      }
      if (state.getBlock() == Blocks.commandBlock) {
         return resistance;
      }
      if (failFast) {
         throw null;
      }
      return Math.min(0.8F, resistance);
   }

   public boolean isTamed() {
      long key = bootKey ^ (0x88a88b5109850822L ^ 0x88a8ede582bcef80L);
      // Only a byte exactly equal to 1 counts as tamed.
      if (this.dataWatcher.getByte(10) == 1) {
         if (failFast) {
            throw null;
         }
         return true;
      }
      return false;
   }

   public boolean isRideable() {
      return 0 != 0;
   }

   /**
    * Every damage source and amount is rejected, and the hit is reported as not taken.
    */
   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      return 0 != 0;
   }

   @Override
   public boolean canBePushed() {
      return 0 != 0;
   }

   public void setFlag(boolean enabled) {
      long key = bootKey ^ (0x577556a91f7a7cfbL ^ 0x577551e993675391L);
      int value;
      if (enabled) {
         value = 1;
         if (failFast) {
            throw null;
         }
      } else {
         value = 0;
      }
      // setFlag writes the byte in slot 10 that isTamed later reads.
      this.dataWatcher.update(10, (byte) value);
   }

   public Wolf(World world, LivingEntity shooter, double accelX, double accelY, double accelZ) {
      super(world, shooter, accelX, accelY, accelZ);
      this.setSize(5.0F / 16.0F, 5.0F / 16.0F);
   }

   /**
    * Decoding is byte by byte. A value below 192 is copied as one char, a value from 192 to 223
    * starts a two-byte sequence, and anything higher starts a three-byte sequence only when two
    * bytes follow, otherwise it is dropped. For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;

      while (index < length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char) value;
         } else if (value < 224) {
            // two-byte sequence
            char high = (char) ((char) (value & 31) << 6);
            index++;
            chars[count++] = (char) (high | (char) (bytes[index] & 63));
         } else if (index < length - 2) {
            // three-byte sequence
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & 63));
         }

         index++;
      }

      // count can be smaller than length, because each multi-byte sequence yields one char.
      return new String(chars, 0, count);
   }

   /**
    * T is inferred as an unchecked type at the call site, so checked exceptions pass through
    * undeclared.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
