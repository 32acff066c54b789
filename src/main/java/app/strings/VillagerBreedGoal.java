/*
 * An item holding one block that either takes up a still water or lava block or puts its held
 * block where the player is looking. onAdded raycasts from the player. With Blocks.config held, it
 * removes a source block of age 0 and trades one item for a filled item through tryMove. Otherwise
 * it passes the cell beside the hit face to shouldExecute. That method places the block or, in a
 * fog-enabled world holding Blocks.spawnBlock, plays soundName with heart particles instead.
 * soundName is built once in the static initializer by DES-decrypting bytes and decoding them with
 * decodeBytes.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VillagerBreedGoal extends Item {
   private static final String soundName;
   /**
    * Class-wide value that each method XORs with its own constant. It is set before the static
    * block below runs, and that block derives the DES key from it.
    */
   private static final long key = Bootstrap3.create(0x0a90509e6edd56a2L, 0x41f5e14b22c8f52bL, MethodHandles.lookup().lookupClass()).scale(0xc4e32ddcacbfL);
   /**
    * Blocks.config here means the item is empty, so use picks blocks up instead of placing them.
    */
   private Block containedBlock;
   public static boolean assertionsDisabled;

   /**
    * Stack size is capped at one, so each fill or empty trades a whole item.
    */
   public VillagerBreedGoal(Block containedBlock) {
      this.setMaxStackSize(1);
      this.containedBlock = containedBlock;
      this.setOwner(CreativeTab.SEVENTH);
   }

   @Override
   public ItemStack onAdded(
      ItemStack stack, World world, Player player
   ) {
      try {
         long seed = key ^ 0x4ae916b6680aL;
         boolean empty = this.containedBlock == Blocks.config;
         Context hit = this.raycast(world, player, empty);
         // A missing hit, or one that is not a block hit, leaves the stack unchanged.
         if (hit == null) {
            return stack;
         }

         if (hit.mode != Context.Mode.BLOCK) {
            return stack;
         }

         if (assertionsDisabled) {
            throw null;
         }

         BlockPos pos = hit.getPosition();
         // A position the player may not modify stops use before anything changes.
         boolean allowed = world.isModifiable(player, pos);
         if (!allowed) {
            return stack;
         }

         allowed = empty;

         if (allowed) {
            // Even when picking up, the player must be allowed to place on the neighbour across
            // the hit face.
            allowed = player.canPlace(pos.offsetByDirection(hit.route), hit.route, stack);

            if (!allowed) {
               return stack;
            }

            BlockState state = world.getBlockState(pos);
            Modifier material = state.getFactory().getMaterial();
            if (material == Material.WATER) {
               // Only a level of age 0 is taken; any other age leaves the stack as is.
               if ((Integer) state.getValue(AirBlock.age) != 0) {
                  return stack;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               world.removeBlock(pos);
               if (assertionsDisabled) {
                  throw null;
               }

               // The stat is indexed by this item's id, and the removed water becomes one
               // Items.waterItem via tryMove.
               player.addStat(Registry.blockRow[Item.idOf(this)]);
               return this.tryMove(stack, player, Items.waterItem);
            }

            if (material == Material.LAVA) {
               if ((Integer) state.getValue(AirBlock.age) != 0) {
                  return stack;
               }

               if (assertionsDisabled) {
                  throw null;
               }

               world.removeBlock(pos);
               if (assertionsDisabled) {
                  throw null;
               }

               player.addStat(Registry.blockRow[Item.idOf(this)]);
               return this.tryMove(stack, player, Items.wheatItem);
            }

            return stack;
         }

         if (this.containedBlock == Blocks.config) {
            if (assertionsDisabled) {
               throw null;
            }

            return new ItemStack(Items.foodItem);
         }

         // Placement goes into the block adjacent to the hit face, not into the hit block itself.
         BlockPos target = pos.offsetByDirection(hit.route);
         boolean placed = player.canPlace(target, hit.route, stack);
         if (!placed) {
            return stack;
         }

         placed = this.shouldExecute(world, target);
         if (!placed) {
            return stack;
         }

         if (assertionsDisabled) {
            throw null;
         }

         // Creative players keep the filled item; others get a stat and a fresh Items.foodItem
         // stack in its place.
         placed = player.abilities.creative;

         if (placed) {
            return stack;
         }

         player.addStat(Registry.blockRow[Item.idOf(this)]);
         return new ItemStack(Items.foodItem);
      } catch (PayloadException failure) {
         throw wrapFailure(failure);
      }
   }

   /**
    * Returns false for an empty item, or for a target that is not air and whose material reports
    * isOptional(). Otherwise it runs either the fog effect or a replacement of the target, and
    * returns true.
    */
   public boolean shouldExecute(World world, BlockPos pos) {
      long seed = key ^ 0x79478057d52L;
      boolean empty = this.containedBlock == Blocks.config;
      if (empty) {
         return false;
      } else {
         Modifier material = world.getBlockState(pos).getFactory().getMaterial();
         boolean passable = !material.isOptional();
         if (!world.isAirBlock(pos) && !passable) {
            return false;
         } else if (world.provider.isFogEnabled() && this.containedBlock == Blocks.spawnBlock) {
            if (assertionsDisabled) {
               throw null;
            } else {
               int x = pos.getX();
               int y = pos.getY();
               int z = pos.getZ();
               // spread lies between -1 and 1, so the pitch 2.6 + spread * 0.8 ranges from 1.8 to
               // 3.4; with spread 0.25 it is 2.8.
               float spread = world.random.nextFloat() - world.random.nextFloat();
               world.playSound(x + 0.5F, y + 0.5F, z + 0.5F, soundName, 0.5F, 2.6F + spread * 0.8F);
               int i = 0;

               // Spawns eight heart particles at random points inside the block cell, then returns
               // true without placing anything.
               while (true) {
                  if (i >= 8) {
                     if (assertionsDisabled) {
                        throw null;
                     }

                     return true;
                  }

                  world.spawnParticle(
                     ParticleType.HEART,
                     x + Math.random(),
                     y + Math.random(),
                     z + Math.random(),
                     0.0,
                     0.0,
                     0.0,
                     new int[0]
                  );
                  i++;
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            }
         } else {
            // On the server, an occupant whose material fails isOptional() and is not liquid is
            // broken with drops before the held block overwrites it.
            if (!world.isRemote && passable) {
               if (assertionsDisabled) {
                  throw null;
               }

               if (!material.isLiquid()) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  world.destroyBlock(pos, true);
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            }

            // The held block's state is written, and true is returned whatever setBlockState
            // yields.
            world.setBlockState(pos, this.containedBlock.getState(), 3);
            return true;
         }
      }
   }

   /**
    * Creative players keep the stack unchanged. Otherwise one item is consumed: if that empties
    * the stack, the result item replaces it. If not, the result goes to the inventory, or is
    * dropped when it won't fit, and the shrunken stack is returned. For example, a stack of 3
    * becomes 2 plus one result item.
    */
   private ItemStack tryMove(
      ItemStack stack, Player player, Item item
   ) {
      try {
         long seed = key ^ 0x3ea82454d1c1L;
         if (player.abilities.creative) {
            return stack;
         } else {
            if ((stack.count -= 1) <= 0) {
               return new ItemStack(item);
            } else {
               if (!player.inventory.addItemStackToInventory(new ItemStack(item))) {
                  ItemStack extra = new ItemStack(item, 1, 0);
                  boolean flag = false;
                  player.dropItem(extra, flag);
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               return stack;
            }
         }
      } catch (PayloadException failure) {
         throw wrapFailure(failure);
      }
   }

   // Decodes one-, two- and three-byte UTF-8 style sequences into chars
   private static String decodeBytes(byte[] bytes) {
      // The output never exceeds the input length, because each char consumes at least one byte.
      char[] chars = new char[bytes.length];
      int count = 0;
      int index = 0;

      for (int length = chars.length; index < length; index++) {
         int value = 255 & bytes[index];
         // Lead values below 192, including 128 to 191, map straight to one char.
         if (value < 192) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte form: bytes 0xC3 0xA9 give (3 << 6) | 41 = 233.
            chars[count++] = (char)((value & 31) << 6 | bytes[++index] & 63);
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            chars[count++] = (char)((value & 15) << 12 | (bytes[++index] & 63) << 6 | bytes[++index] & 63);
         }
      }

      String decoded = new String(chars, 0, count);
      return decoded;
   }

   /**
    * Returns its argument unchanged, so the catch blocks rethrow the original PayloadException.
    */
   private static PayloadException wrapFailure(PayloadException failure) {
      return failure;
   }

   static {
      try {
         long seed = key ^ 0x79933b4fbe72L;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key bytes are the seed in big-endian order: byte i takes bits 63-8i down to 56-8i.
         keyBytes[0] = (byte)((int)(seed >>> 56));
         int index = 1;

         for (int length = keyBytes.length; index < length; index++) {
            keyBytes[index] = (byte)((int)(seed << index * 8 >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is the value of Cipher.DECRYPT_MODE.
         int cipherMode = 2;
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(cipherMode, secretKey, iv);
         byte[] input = "".getBytes("ISO-8859-1");
         byte[] decrypted = cipher.doFinal(input);
         // The decrypted bytes are decoded and interned; soundName is assigned only here.
         String decoded = decodeBytes(decrypted).intern();
         if (assertionsDisabled) {
            throw null;
         } else {
            soundName = decoded;
         }
      } catch (Throwable thrown) {
         // Any failure, checked ones included, is rethrown through rethrow, so the initializer
         // needs no throws clause.
         throw rethrow(thrown);
      }
   }

   /**
    * T is inferred as RuntimeException at the call site, so the unchecked cast lets a checked
    * Throwable leave undeclared. The method never returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
