/*
 * Makes a mob follow the nearest player within 10 blocks who holds a given item. findTarget counts
 * down a cooldown, then picks the closest player and accepts them only if the held item matches
 * the filter. start records the player's position and turns off water avoidance on the navigator.
 * tick keeps the mob facing the player and walking toward them. clearTarget restores water
 * avoidance and restarts the cooldown. start and clearTarget both rely on target and on the view
 * being a NavigatorHolder, which the constructor checks.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PursueTargetGoal extends Goal2 {
   /**
    * The mob that moves; its view must be a NavigatorHolder.
    */
   private Mob owner;
   private double speed;
   private Player target;
   /**
    * Matched by identity against the target's held item.
    */
   private Item targetFilter;
   /**
    * Number of findTarget calls still to be refused; clearTarget sets it to 100.
    */
   private int cooldown;
   private double savedX;
   private double savedY;
   private double savedZ;
   /**
    * Target yaw from the previous canContinue call.
    */
   private double savedRotation;
   /**
    * Target pitch from the previous canContinue call, despite the name.
    */
   private double savedAge;
   /**
    * Water-avoidance flag captured in start and restored in clearTarget.
    */
   private boolean savedAvoidWater;
   /**
    * When true, canContinue ends the goal if a nearby target moves or turns.
    */
   private boolean active;
   /**
    * True from start until clearTarget; exposed by isDone.
    */
   private boolean done;
   private static final long key = Bootstrap3.forClass(0xd8c41e0b54e83e18L ^ 0xedf70114b56f61b9L,
         0x35c4aa2c0478a8bbL ^ 0x2016a5ce6b162af9L, MethodHandles.lookup().lookupClass())
      .derive(0x24c6dbe929125ccL ^ 0x24ce5128d7bd812L);
   private static final String errorMessage;

   public PursueTargetGoal(Mob owner, double speed, Item targetFilter, boolean active) {
      super();

      // key-derived value, not used further
      long seed = key ^ 0x118a69fa22a3dce8L ^ 0x118a52cb7024c520L;

      this.owner = owner;
      this.speed = speed;
      this.targetFilter = targetFilter;
      this.active = active;
      this.setPriority(3);
      // The casts in start and clearTarget depend on this check.
      if (!(owner.getView() instanceof NavigatorHolder)) {
         throw new IllegalArgumentException(errorMessage);
      }
   }

   @Override
   public boolean canContinue() {
      // key-derived value, not used further
      long seed = key ^ 0xd4e549423673acb5L ^ 0xd4e54090ed9c38aeL;

      if (this.active) {
         // 36.0 is 6 blocks squared. Closer than that, the target must stay within 0.1 of the
         // saved point (0.1² = 0.01). A target 5 blocks away that steps 0.2 gives 0.04 > 0.01, and
         // the goal stops. Farther away, the saved point just follows the target.
         if (this.owner.getDistanceSqToEntity(this.target) < 36.0D) {
            if (this.target.getDistanceSq(this.savedX, this.savedY, this.savedZ) > 0.010000000000000002D) {
               return false;
            }

            if (Math.abs(this.target.yaw - this.savedRotation) > 5.0D
               || Math.abs(this.target.pitch - this.savedAge) > 5.0D) {
               return false;
            }
         } else {
            this.savedX = this.target.posX;
            this.savedY = this.target.posY;
            this.savedZ = this.target.posZ;
         }

         // Updated on every call, so the 5-degree limit compares against the previous call, not
         // against the values from start.
         this.savedRotation = this.target.yaw;
         this.savedAge = this.target.pitch;
      }

      // Continuing also requires findTarget to pass, which may pick a different closest player.
      return this.findTarget();
   }

   @Override
   public void start() {
      this.savedX = this.target.posX;
      this.savedY = this.target.posY;
      this.savedZ = this.target.posZ;
      this.done = true;
      this.savedAvoidWater = ((NavigatorHolder)this.owner.getView()).getAvoidWater();
      ((NavigatorHolder)this.owner.getView()).setAvoidWater(false);
   }

   @Override
   public boolean findTarget() {
      // key-derived value, not used further
      long seed = key ^ 0xfd19ab908b4e0f10L ^ 0xfd1980ce57b09daaL;
      // After clearTarget, the next 100 calls return false before any search.
      if (this.cooldown > 0) {
         this.cooldown -= 1;
         return false;
      } else {
         this.target = (Player) this.owner.world.getClosestPlayer(this.owner, 10.0D);
         if (this.target == null) {
            return false;
         } else {
            ItemStack heldItem = this.target.getHeldItem();
            return heldItem != null && heldItem.getItem() == this.targetFilter;
         }
      }
   }

   @Override
   public void tick() {
      // key-derived value, not used further
      long seed = key ^ 0x735e7010701dff1bL ^ 0x735e3993cf4ffc1bL;
      this.owner.getLookHelper().lookAt(this.target, 30.0F, this.owner.getVerticalFaceSpeed());
      // 6.25 is 2.5 blocks squared: inside that the mob stops, otherwise it re-paths to the target
      // every tick.
      if (this.owner.getDistanceSqToEntity(this.target) < 6.25D) {
         this.owner.getView().clearPath();
      } else {
         this.owner.getView().setPathToEntity(this.target, this.speed);
      }
   }

   @Override
   public void clearTarget() {
      this.target = null;
      this.owner.getView().clearPath();
      this.cooldown = 100;
      this.done = false;
      ((NavigatorHolder)this.owner.getView()).setAvoidWater(this.savedAvoidWater);
   }

   public boolean isDone() {
      return this.done;
   }

   /**
    * Bytes below 192 become one char, bytes 192–223 start a two-byte char, and higher bytes start
    * a three-byte char only if two bytes remain. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 =
    * 233. count can end below length.
    */
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         if ((value = 0xFF & bytes[index]) < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            ++index;
            chars[count++] = (char)(
               (char)((char)(value & 31) << 6) | (char)(bytes[index] & 63)
            );
         } else if (index < length - 2) {
            ++index;
            chars[count++] = (char)(
               (char)((char)(value & 15) << 12)
                  | (char)(bytes[index] & 63) << 6
                  | (char)(bytes[index + 1] & 63)
            );
            ++index;
         }

         ++index;
      }

      return new String(chars, 0, count);
   }

   static {
      try {
         // the DES key bytes are taken from the class key
         long seed = key ^ (0x7c9bfc18adcfa2b4L ^ 0x7c9bc2c7e5c760ecL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Packs seed big-endian: keyBytes[i] is byte i counting from the most significant.
         keyBytes[0] = (byte)(seed >>> 56);
         int position = 1;
         while (position < 8) {
            keyBytes[position] = (byte)(seed << position * 8 >>> 56);
            position++;
         }

         cipher.init(
            Cipher.DECRYPT_MODE,
            keyFactory.generateSecret(new DESKeySpec(keyBytes)),
            new IvParameterSpec(new byte[8])
         );

         // Interned so every use shares one String instance.
         errorMessage = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The unchecked cast lets checked throwables leave the static initializer as they are. The
    * RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
