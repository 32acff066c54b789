/*
 * Holds a three-slot trading container where slots 0 and 1 are inputs and slot 2 is the output.
 * Each input change (sendStack, getStackAt, setSlotIndex, tick) runs mergeSlots. mergeSlots looks
 * up a SavedState for the two inputs and the current slotIndex in the holder's list for the owner.
 * It then writes a copy of that state's tertiary stack into slot 2, or empties slot 2, and reports
 * slot 2 to the holder. The title is built once, in the static initialiser, by DES decryption and
 * modified-UTF-8 decoding.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TradeInventory implements ItemContainer {
   private final Player owner;
   /**
    * Three slots, so indexes 0 to 2 are valid and every indexed accessor throws for anything else.
    */
   private ItemStack[] slots = new ItemStack[(int)((long) 1369752641 ^ 1369752642)];
   /**
    * Set only by mergeSlots to the matched state whose stack fills the output; it is reset to null
    * at the start of every merge.
    */
   private SavedState lastResult;
   private static final String token;
   private final ClickListener holder;
   private int slotIndex;
   public static boolean $assertionsDisabled$$;
   private static final long seed = Bootstrap3.forClass(0x1fa90a340e8ddf53L ^ 0x79a14972d5ea7a95L,
         0x43b9d1950369c56fL ^ 0xbf854a38c857e36aL, MethodHandles.lookup().lookupClass())
         .derive(0xacc3382546fda3c1L ^ 0xacc36a33ad7b8658L);

   @Override
   public int getRevision() {
      // 64 is the largest count a slot may hold; sendStack cuts larger stacks down to it.
      return (int)((long) 1354157977 ^ 1354158041);
   }

   // Recomputes the output slot from the two input slots.
   public void mergeSlots() {
      // Cleared first so that a merge with no match leaves no stale result for getLastResult.
      this.lastResult = null;
      int mode = Flags.mergeFlag();
      ItemStack left = this.slots[(int)((long) -1746510397 ^ -1746510397)];
      ItemStack right = this.slots[(int)((long) 968933798 ^ 968933799)];
      // In mode 0 an empty first input takes the second input's stack, so the lookup always has
      // its first argument filled when any input is filled.
      if (mode == 0 && left == null) {
         if ($assertionsDisabled$$) {
            throw null;
         }
         left = right;
         right = null;
      }

      update: {
         if (left == null) {
            // With no input stack, the output is emptied; slot 2 does not trigger a remerge, so
            // this call does not recurse.
            this.sendStack((int)((long) -650731762 ^ -650731764), (ItemStack)null);
            if (mode == 0) {
               break update;
            }
            if ($assertionsDisabled$$) {
               throw null;
            }
         }

         EntryList4 entries = this.holder.getSavedStates(this.owner);
         if (mode != 0) {
            // In a nonzero mode the method leaves here, after any clearing above, so handleNotice
            // is not called.
            return;
         }
         if (entries == null) {
            // With no state list for the owner, the output slot keeps whatever it held and only
            // the notice is sent.
            break update;
         }
         if ($assertionsDisabled$$) {
            throw null;
         }

         SavedState result = entries.findEntry(left, right, this.slotIndex);
         if (result != null) {
            if ($assertionsDisabled$$) {
               throw null;
            }
            // A match counts only while it is not complete; a complete match falls through to the
            // swapped lookup or to clearing the output.
            if (!result.isComplete()) {
               this.lastResult = result;
               // A copy goes into the output, so later changes to the output stack leave the
               // stored state's stack as it was.
               this.sendStack((int)((long) 375183133 ^ 375183135), result.getTertiary().copy());
               break update;
            }
         }

         if (right != null) {
            if ($assertionsDisabled$$) {
               throw null;
            }
            // Tries the inputs in the other order, so the match does not depend on which slot
            // holds which stack.
            result = entries.findEntry(right, left, this.slotIndex);
            if (result != null) {
               if ($assertionsDisabled$$) {
                  throw null;
               }
               if (!result.isComplete()) {
                  if ($assertionsDisabled$$) {
                     throw null;
                  }
                  this.lastResult = result;
                  this.sendStack((int)((long) -837317025 ^ -837317027), result.getTertiary().copy());
                  break update;
               }
            }

            this.sendStack((int)((long) 2142094052 ^ 2142094054), (ItemStack)null);
            if ($assertionsDisabled$$) {
               throw null;
            }
            break update;
         }

         // Reached with one input and no usable match, so the output is emptied.
         this.sendStack((int)((long) -1531387260 ^ -1531387258), (ItemStack)null);
         if ($assertionsDisabled$$) {
            throw null;
         }
      }

      // Every path that reaches here reports the output slot to the holder, including the case
      // where it was just emptied.
      this.holder.handleNotice(this.getSlot((int)((long) -1227840217 ^ -1227840219)));
   }

   @Override
   public ItemStack getStackAt(int index, int amount) {
      if (this.slots[index] == null) {
         return null;
      }

      // The output slot is always taken whole, whatever amount is asked for, and taking it does
      // not rerun the merge.
      if (index == (int)((long) -366770878 ^ -366770880)) {
         if ($assertionsDisabled$$) {
            throw null;
         }
         ItemStack taken = this.slots[index];
         this.slots[index] = null;
         return taken;
      }

      // Asking for at least the whole count empties the slot; for example a count of 5 with an
      // amount of 8 returns the full stack of 5.
      if (this.slots[index].count <= amount) {
         ItemStack taken = this.slots[index];
         this.slots[index] = null;
         if (!this.needsRemerge(index)) {
            return taken;
         }

         this.mergeSlots();
         if ($assertionsDisabled$$) {
            throw null;
         }
         return taken;
      }

      // Otherwise a part is split off; the slot is emptied only if split leaves a count of zero.
      ItemStack split = this.slots[index].split(amount);
      if (this.slots[index].count == 0) {
         this.slots[index] = null;
         if ($assertionsDisabled$$) {
            throw null;
         }
      }

      // Only a change to slot 0 or 1 recomputes the output.
      if (!this.needsRemerge(index)) {
         return split;
      }

      this.mergeSlots();
      if ($assertionsDisabled$$) {
         throw null;
      }
      return split;
   }

   public TradeInventory(Player owner, ClickListener holder) {
      this.owner = owner;
      this.holder = holder;
   }

   @Override
   public int getComparatorValue(int index) {
      return (int)((long) -1832750056 ^ -1832750056);
   }

   @Override
   public boolean isEnabled() {
      return (int)((long) 2126026256 ^ 2126026256) != 0;
   }

   @Override
   public int getSlotCount() {
      return (int)((long) 47632147 ^ 47632147);
   }

   @Override
   public String getTitle() {
      return token;
   }

   @Override
   public void openInventory(Player player) {
   }

   @Override
   public ItemStack getSlot(int index) {
      return this.slots[index];
   }

   @Override
   public boolean setStack(int index, ItemStack stack) {
      // Reports true while storing nothing.
      return (int)((long) 578809468 ^ 578809469) != 0;
   }

   @Override
   public Node getSettings() {
      TreeNode component;
      // isEnabled returns false here, so the title is always wrapped as a ChatMessage with no
      // arguments.
      if (this.isEnabled()) {
         component = new TextMessage(this.getTitle());
         if ($assertionsDisabled$$) {
            throw null;
         }
         return component;
      }

      component = new ChatMessage(this.getTitle(), new Object[(int)((long) 1965368960 ^ 1965368960)]);
      return component;
   }

   private static String fromModifiedUtf8(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int count = 0;

      for(int index = 0; index < chars.length; ++index) {
         // Masks the signed byte to its unsigned value before the range tests.
         int value = (int)((long) -335154358 ^ -335154251) & bytes[index];
         // A value below this bound maps to one char; the next branch joins it with the following
         // byte, and the last joins it with the two after.
         if (value < (int)((long) 772975243 ^ 772975179)) {
            chars[count++] = (char)value;
         } else if (value < (int)((long) -1770171890 ^ -1770171666)) {
            char high = (char)((char)(value & (int)((long) -883609100 ^ -883609109)) << (int)((long) -327209980 ^ -327209982));
            char combined = (char)(high | (char)(bytes[++index] & (int)((long) -1504897798 ^ -1504897851)));
            chars[count++] = combined;
         } else if (index < chars.length - (int)((long) -55284219 ^ -55284217)) {
            char decoded = (char)((char)(value & (int)((long) -960236849 ^ -960236864)) << (int)((long) 1691405026 ^ 1691405038));
            decoded = (char)(decoded | (char)(bytes[++index] & (int)((long) 1086781725 ^ 1086781730)) << (int)((long) 618309897 ^ 618309903));
            decoded = (char)(decoded | (char)(bytes[++index] & (int)((long) 1644903006 ^ 1644903009)));
            chars[count++] = decoded;
         }
      }

      // Only the first count chars are used, because multi-byte forms fill fewer chars than there
      // are bytes.
      return new String(chars, (int)((long) 765445623 ^ 765445623), count);
   }

   @Override
   public void tick() {
      this.mergeSlots();
   }

   @Override
   public boolean isUsableByPlayer(Player player) {
      // Only the player that the holder returns from getScene may use the container; the test is
      // by identity.
      if (this.holder.getScene() == player) {
         if ($assertionsDisabled$$) {
            throw null;
         }
         return (int)((long) 912417799 ^ 912417798) != 0;
      }

      return (int)((long) 1964729353 ^ 1964729353) != 0;
   }

   private boolean needsRemerge(int index) {
      // Only the two input slots trigger a remerge; this keeps the writes to slot 2 inside
      // mergeSlots from calling it again.
      if (index != 0 && index != (int)((long) -802763731 ^ -802763732)) {
         return (int)((long) 946720911 ^ 946720911) != 0;
      }

      if ($assertionsDisabled$$) {
         throw null;
      }
      return (int)((long) -326244554 ^ -326244553) != 0;
   }

   @Override
   public ItemStack getStack(int index) {
      // Removes and returns the whole stack without rerunning the merge.
      if (this.slots[index] != null) {
         ItemStack taken = this.slots[index];
         this.slots[index] = null;
         return taken;
      } else {
         return null;
      }
   }

   @Override
   public void markDirty() {
      for(int index = (int)((long) -1918632936 ^ -1918632936); index < this.slots.length; ++index) {
         // Empties every slot, including the output, and does not call mergeSlots.
         this.slots[index] = null;
         if ($assertionsDisabled$$) {
            throw null;
         }
      }
   }

   @Override
   public void sendStack(int index, ItemStack stack) {
      this.slots[index] = stack;
      // The passed stack is changed in place; for example a count of 80 becomes 64.
      if (stack != null && stack.count > this.getRevision()) {
         if ($assertionsDisabled$$) {
            throw null;
         }
         // getRevision is read again for the assignment, so it must return the same cap both
         // times.
         stack.count = this.getRevision();
         if ($assertionsDisabled$$) {
            throw null;
         }
      }

      if (this.needsRemerge(index)) {
         this.mergeSlots();
         if ($assertionsDisabled$$) {
            throw null;
         }
      }
   }

   @Override
   public void closeInventory(Player player) {
   }

   public SavedState getLastResult() {
      return this.lastResult;
   }

   @Override
   public void swapSlots(int from, int to) {
   }

   public void setSlotIndex(int slotIndex) {
      // A new index can select a different state, so the output is recomputed straight away.
      this.slotIndex = slotIndex;
      this.mergeSlots();
   }

   @Override
   public int getSize() {
      return this.slots.length;
   }

   // Decrypts the title string with a DES key derived from the per-class seed.
   static {
      try {
         long key = seed ^ (0x9af77e76e7664060L ^ 0x9af73486d86d16edL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The eight key bytes are the seed-derived long in big-endian order: byte 0 is its top
         // eight bits, and byte i is the long shifted left by 8 times i with its top eight bits
         // kept.
         byte[] keyBytes = new byte[(int)((long) -857102271 ^ -857102263)];
         keyBytes[(int)((long) 128418315 ^ 128418315)] = (byte)(int)(key >>> (int)((long) 360070493 ^ 360070501));
         for(int index = (int)((long) 1503252312 ^ 1503252313); index < (int)((long) 477601004 ^ 477600996); ++index) {
            keyBytes[index] = (byte)(int)(key << index * (int)((long) -1120940472 ^ -1120940480)
                  >>> (int)((long) -63977737 ^ -63977777));
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int)((long) 91176099 ^ 91176107)]));
         token = fromModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Rethrows any failure unchanged as an unchecked throwable, so class initialisation fails
         // with it.
         throw sneakyThrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
