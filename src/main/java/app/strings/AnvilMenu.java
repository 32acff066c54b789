/*
 * Implements an anvil container with two input slots, one result slot and the player's 36
 * inventory slots. Any input change runs updateOutput, which builds a preview from a copy of the
 * first input and sets levelCost and materialCost before placing the preview in the result
 * container. The result slot reads both values when taken. levelCost is sent to listeners as
 * property 0 and read back through onDataChanged.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AnvilMenu extends Container {

   private static final Logger logger;
   private ItemContainer inputSlots;
   private ItemContainer resultSlots;
   private BlockPos pos;
   /**
    * Price in levels of the current result; 0 means nothing can be taken.
    */
   public int levelCost;
   /**
    * Number of second-input items used by a unit repair; 0 when the second stack is combined
    * whole.
    */
   private int materialCost;
   private String itemName;
   private final Player player;
   private World world;
   /**
    * Decoded once in the static initializer and used as the input container's title.
    */
   private static final String secretText;
   private static final long key = Bootstrap3.forClass(0x9acfdc832636d15aL ^ 0xc229d4cee2ac0b2cL,
         0x4b71754c27a870d7L ^ 0xdf4ab95452e59259L, MethodHandles.lookup().lookupClass())
         .derive(0xf23f99bdcc37fa07L ^ 0xf23f6f697dbfca78L);
   public static boolean assertionsDisabled;

   public AnvilMenu(PlayerInventory playerInventory, World world, Player player) {
      this(playerInventory, world, BlockPos.DEFAULT, player);
   }

   public AnvilMenu(PlayerInventory playerInventory, World world, BlockPos pos, Player player) {
      super();
      long keyMix = key ^ (0x3f32bf8656646a43L ^ 0x3f328f67a560355bL);
      this.inputSlots = new AnvilMenu$1(this, secretText, true, 2);
      this.resultSlots = new FixedChunkArray();
      this.pos = pos;
      this.world = world;
      this.player = player;
      // Slots are added in order, so indices 0 and 1 are the inputs and 2 the result, which
      // quickMoveStack depends on.
      this.addSlot(new Slot2(this.inputSlots, 0, 27, 47));
      this.addSlot(new Slot2(this.inputSlots, 1, 76, 47));
      this.addSlot(new AnvilMenu$2(this, this.resultSlots, 2, 134, 47, world, pos));

      int row;
      // The 27 main inventory slots become menu slots 3 to 29; for row 1, column 2 the inventory
      // index is 2 + 9 + 9 = 20, drawn at x 44, y 102.
      for(row = 0; row < 3; ++row) {
         for(int column = 0; column < 9; ++column) {
            this.addSlot(new Slot2(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            if (assertionsDisabled) {
               throw null;
            }
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // The 9 hotbar slots, inventory indices 0 to 8, become menu slots 30 to 38.
      for(row = 0; row < 9; ++row) {
         this.addSlot(new Slot2(playerInventory, row, 8 + row * 18, 142));
         if (assertionsDisabled) {
            throw null;
         }
      }

   }

   static ItemContainer getInputSlots(AnvilMenu menu) {
      return menu.inputSlots;
   }

   static int getMaterialCost(AnvilMenu menu) {
      return menu.materialCost;
   }

   @Override
   public void onContentsChanged(ItemContainer inventory) {
      long keyMix = key ^ (0x521ba0e93329fedcL ^ 0x521bed046aae9381L);
      super.onContentsChanged(inventory);
      // Only input changes trigger a recompute; changes to other containers only reach the base
      // class.
      if (inventory != this.inputSlots) {
         return;
      }

      this.updateOutput();
      if (assertionsDisabled) {
         throw null;
      }
   }

   public void updateOutput() {
      long keyMix = key ^ (0x902dc48b5f1b5857L ^ 0x902dae4991e1021fL);
      // A nonzero state uses the first input itself, not a copy, and skips the repair, enchantment
      // and rename steps.
      int flag = Flags.getState();
      ItemStack input = this.inputSlots.getSlot(0);
      this.levelCost = 1;
      int cost = 0;
      int baseCost = 0;
      int renameCost = 0;
      ItemStack output;
      if (flag != 0) {
         output = input;
      } else {
         if (input == null) {
            if (assertionsDisabled) {
               throw null;
            }

            this.resultSlots.sendStack(0, (ItemStack)null);
            this.levelCost = 0;
            return;
         }

         // A copy keeps the first input unchanged until the result is taken.
         output = input.copy();
         if (assertionsDisabled) {
            throw null;
         }
      }

      ItemStack material = this.inputSlots.getSlot(1);
      Map<Integer, Integer> enchantments = EnchantUtil.collectLevels(output);
      // The base price is the sum of both inputs' earlier repair costs; an empty second slot adds
      // 0.
      int inputRepairCost = baseCost + input.getRepairCost();
      int materialRepairCost;
      if (flag == 0 && material == null) {
         if (assertionsDisabled) {
            throw null;
         }

         materialRepairCost = 0;
      } else {
         materialRepairCost = material.getRepairCost();
      }

      int totalBase = inputRepairCost + materialRepairCost;
      int result;
      int threshold;
      if (flag == 0) {
         this.materialCost = 0;
         if (material != null) {
            enchanting: {
               if (assertionsDisabled) {
                  throw null;
               }

               // The second input counts as a book only if it is an enchanted book with at least
               // one stored enchantment.
               int isBook = 0;
               if (material.getItem() == Items.enchantedBook
                     && Items.enchantedBook.getStoredEnchantments(material).tagCount() > 0) {
                  isBook = 1;
               }

               if (output.isRepairable() && output.getItem().canRepair(input, material)) {
                  // Each material item repairs up to a quarter of maximum damage and adds 1 to the
                  // cost: with max 100, damage 60 and 5 items, damage goes 60 to 35 to 10 to 0,
                  // using 3 items at cost 3.
                  int repairAmount = Math.min(output.getDamage(), output.getMaxDamage() / 4);
                  if (repairAmount <= 0) {
                     if (assertionsDisabled) {
                        throw null;
                     }

                     this.resultSlots.sendStack(0, (ItemStack)null);
                     this.levelCost = 0;
                     return;
                  }

                  int used = 0;
                  while (repairAmount > 0 && used < material.count) {
                     output.setDamage(output.getDamage() - repairAmount);
                     ++cost;
                     repairAmount = Math.min(output.getDamage(), output.getMaxDamage() / 4);
                     ++used;
                  }

                  this.materialCost = used;
                  break enchanting;
               }

               // Without a book, the second input must be the same item and the copy repairable,
               // or nothing is offered.
               if (isBook == 0 && (output.getItem() != material.getItem() || !output.isRepairable())) {
                  this.resultSlots.sendStack(0, (ItemStack)null);
                  this.levelCost = 0;
                  return;
               }

               if (output.isRepairable() && isBook == 0) {
                  // Combining two of the same item adds both remaining durabilities plus 12% of
                  // max: with max 100, 30 and 50 left give 92, so new damage is 8, floored at 0.
                  int inputDurability = input.getMaxDamage() - input.getDamage();
                  int combined = inputDurability
                        + (material.getMaxDamage() - material.getDamage() + output.getMaxDamage() * 12 / 100);
                  int newDamage = output.getMaxDamage() - combined;
                  if (newDamage < 0) {
                     newDamage = 0;
                  }

                  // The new damage is applied, for a cost of 2, only when below the copy's
                  // metadata value.
                  if (newDamage < output.getMetadata()) {
                     output.setDamage(newDamage);
                     cost += 2;
                  }
               }

               Map<Integer, Integer> materialEnchantments = EnchantUtil.collectLevels(material);
               Iterator<Integer> iterator = materialEnchantments.keySet().iterator();

               while (iterator.hasNext()) {
                  int id = iterator.next();
                  NamedEntry3 enchantment = NamedEntry3.fromIndex(id);
                  if (enchantment == null) {
                     continue;
                  }

                  // Equal levels rise by one, otherwise the higher is kept: 2 and 2 give 3, while
                  // 1 and 3 give 3.
                  int existing = enchantments.containsKey(id) ? enchantments.get(id) : 0;
                  int level = materialEnchantments.get(id);
                  if (existing == level) {
                     ++level;
                  } else {
                     level = Math.max(level, existing);
                  }

                  boolean applicable = enchantment.matches(input);
                  if (this.player.abilities.creative || input.getItem() == Items.enchantedBook) {
                     applicable = true;
                  }

                  // Each existing enchantment that conflicts per isDifferentFrom blocks this one
                  // and still adds 1 to the cost.
                  for (Integer otherId : enchantments.keySet()) {
                     int other = otherId;
                     if (other != id && !enchantment.isDifferentFrom(NamedEntry3.fromIndex(other))) {
                        applicable = false;
                        ++cost;
                     }
                  }

                  if (!applicable) {
                     continue;
                  }

                  if (level > enchantment.getPriority()) {
                     level = enchantment.getPriority();
                  }

                  enchantments.put(id, level);
                  int weightCost = 0;
                  // Type codes 1, 2, 5 and 10 price each level at 8, 4, 2 and 1; other codes cost
                  // 0.
                  switch(enchantment.getTypeCode()) {
                  case 1:
                     weightCost = 8;
                     break;
                  case 2:
                     weightCost = 4;
                     break;
                  case 5:
                     weightCost = 2;
                     break;
                  case 10:
                     weightCost = 1;
                     break;
                  default:
                     break;
                  }

                  // From a book the per-level price is halved with a minimum of 1: code 2 at level
                  // 3 costs 2 × 3 = 6, and an unlisted code costs 1 per level.
                  if (isBook != 0) {
                     weightCost = Math.max(1, weightCost / 2);
                  }

                  cost += weightCost * level;
               }
            }
         }

         // A blank name clears an existing custom name for 1, a different name is set for 1, and
         // the same name costs nothing.
         if (StringUtils.isBlank(this.itemName)) {
            if (assertionsDisabled) {
               throw null;
            }

            if (input.hasCustomHoverName()) {
               renameCost = 1;
               cost += renameCost;
               output.resetHoverName();
            }
         } else if (!this.itemName.equals(input.getHoverName())) {
            if (assertionsDisabled) {
               throw null;
            }

            renameCost = 1;
            cost += renameCost;
            output.setHoverName(this.itemName);
         }

         this.levelCost = totalBase + cost;
         // A result costing nothing beyond the base price is withdrawn.
         if (cost <= 0) {
            if (assertionsDisabled) {
               throw null;
            }

            output = null;
         }

         // A pure rename is capped at 39 to stay below the 40 limit: base 45 plus rename 1 gives
         // 46, lowered to 39.
         if (renameCost == cost && renameCost > 0 && this.levelCost >= 40) {
            this.levelCost = 39;
         }

         result = this.levelCost;
         threshold = 40;
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         // Cost is still 0 here, so the check below always passes and only creative players keep
         // the output.
         result = StringUtils.isBlank(this.itemName) ? 1 : 0;
         threshold = cost;
      }

      // At 40 or more levels only creative players get a result; levelCost keeps its value.
      if (result >= threshold) {
         result = this.player.abilities.creative ? 1 : 0;
         if (assertionsDisabled) {
            throw null;
         }

         if (result == 0) {
            output = null;
         }
      }

      if (flag != 0 || output != null) {
         int repairCost = output.getRepairCost();
         ItemStack target;
         if (flag != 0) {
            target = material;
         } else {
            if (material != null && repairCost < material.getRepairCost()) {
               repairCost = material.getRepairCost();
            }

            // The new repair cost is the higher of the output's and the second input's, doubled
            // plus one: 3 and 7 give 15.
            repairCost = repairCost * 2 + 1;
            target = output;
         }

         target.setRepairCost(repairCost);
         EnchantUtil.applyLevels(enchantments, output);
      }

      // Even a null preview is published, which empties the result slot, and the change is then
      // sent to listeners.
      this.resultSlots.sendStack(0, output);
      this.broadcastChanges();
   }

   @Override
   public void addListener(ContainerListener listener) {
      super.addListener(listener);
      // A new listener gets the current price as property 0 right away instead of at the next
      // change.
      listener.onPropertyChanged(this, 0, this.levelCost);
   }

   @Override
   public void onDataChanged(int id, int value) {
      long keyMix = key ^ (0x374a9dff30853261L ^ 0x374aef2021a73575L);
      // Property 0 carries levelCost, matching addListener; other ids are ignored.
      if (id != 0) {
         return;
      }

      this.levelCost = value;
      if (assertionsDisabled) {
         throw null;
      }
   }

   public void setItemName(String name) {
      long keyMix = key ^ (0x4efe4043862115a4L ^ 0x4efe2d8606afec4aL);
      this.itemName = name;
      // The displayed result is renamed directly, then updateOutput rebuilds it from the inputs
      // with the new price.
      if (this.getSlot(2).hasStack()) {
         ItemStack stack = this.getSlot(2).getStack();
         if (StringUtils.isBlank(name)) {
            stack.resetHoverName();
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            stack.setHoverName(this.itemName);
         }
      }

      this.updateOutput();
   }

   @Override
   public boolean canUse(Player player) {
      long keyMix = key ^ (0xf69fed3a26adf630L ^ 0xf69fa68d7f288981L);
      // canUse is false once the block at pos is no longer an anvil or the player is more than 8
      // blocks from its centre; 64 is 8 squared.
      if (this.world.getBlockState(this.pos).getBlock() != Blocks.anvil) {
         if (assertionsDisabled) {
            throw null;
         }

         return false;
      }

      if (player.getDistanceSq(this.pos.getX() + 0.5, this.pos.getY() + 0.5, this.pos.getZ() + 0.5) <= 64.0) {
         if (assertionsDisabled) {
            throw null;
         }

         return true;
      }

      return false;
   }

   @Override
   public ItemStack quickMoveStack(Player player, int index) {
      long keyMix = key ^ (0x74acf549c12cad5aL ^ 0x74acc78e51a22252L);
      ItemStack result = null;
      Slot2 slot = (Slot2)this.slots.get(index);
      if (slot == null || !slot.hasStack()) {
         return result;
      }

      if (assertionsDisabled) {
         throw null;
      }

      ItemStack stack = slot.getStack();
      result = stack.copy();
      if (index == 2) {
         // The result goes to menu slots 3 to 38 with true as the last argument, where the input
         // moves pass false.
         if (!this.mergeItemStack(stack, 3, 39, true)) {
            if (assertionsDisabled) {
               throw null;
            }

            return null;
         }

         slot.mergeStacks(stack, result);
         if (assertionsDisabled) {
            throw null;
         }
      } else if (index == 0 || index == 1) {
         if (!this.mergeItemStack(stack, 3, 39, false)) {
            return null;
         }
      } else {
         if (assertionsDisabled) {
            throw null;
         }

         // Player slots move to the two inputs; an index of 39 or more merges nothing and ends
         // with null below.
         if (index >= 3 && index < 39 && !this.mergeItemStack(stack, 0, 2, false)) {
            return null;
         }
      }

      if (stack.count == 0) {
         slot.putStack((ItemStack)null);
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         slot.refresh();
      }

      if (stack.count == result.count) {
         return null;
      }

      // For the result slot this charges levels and consumes inputs just as a normal take does.
      slot.onSlotUpdate(player, stack);
      return result;
   }

   @Override
   public void dropCarried(Player player) {
      long keyMix = key ^ (0xdd040724373e675L ^ 0xdd05fb0c6683023L);
      super.dropCarried(player);
      // Only the server drops the stacks, and only from the input container, so the result preview
      // is not dropped.
      if (!this.world.isRemote) {
         for(int i = 0; i < this.inputSlots.getSize(); ++i) {
            ItemStack stack = this.inputSlots.getStack(i);
            if (stack != null) {
               player.dropItem(stack, false);
               if (assertionsDisabled) {
                  throw null;
               }
            }

            if (assertionsDisabled) {
               throw null;
            }
         }
      }

   }

   // Decodes UTF-8 style encoded bytes into a string.
   private static String decode(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;
      while (index < length) {
         int value = 0xFF & bytes[index];
         // Bytes below 0xC0 map to one char; 0xC0 to 0xDF start a two-byte sequence, so C3 A9
         // gives (3 << 6) | 0x29 = 0xE9; higher bytes start a three-byte sequence.
         if (value < 0xC0) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 0xE0) {
            char high = (char) ((char) (value & 0x1F) << 6);
            index++;
            chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0x0F) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
         }

         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * The unchecked cast lets any Throwable leave unwrapped, checked or not; the return type lets
    * callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Decrypts the string constant with a DES key derived from the class key.
   static {
      try {
         long seed = key ^ (0xc2a6b3bb138edf7eL ^ 0xc2a6fe9c92b1bdc2L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The 8 key bytes are the seed's bytes, most significant first: step 1 shifts left 8 then
         // right 56, taking the second-highest byte.
         keyBytes[0] = (byte) (seed >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte) (seed << index * 8 >>> 56);
            index++;
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         if (assertionsDisabled) {
            throw null;
         }

         String text = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }

         secretText = text;
         if (assertionsDisabled) {
            throw null;
         }

         // The logger is assigned inside the same try, so any earlier failure is rethrown and
         // class initialization fails.
         logger = LogManager.getLogger();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
}
