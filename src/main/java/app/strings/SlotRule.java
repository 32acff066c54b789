/*
 * A crafting-style rule that matches a grid holding exactly one base-item stack, at least one
 * addon-item stack and no other items, then builds an upgraded base-item stack. `getEntry` repeats
 * the matching that `accepts` does and also rejects a base stack whose level is already 2 or more.
 * It copies the base stack's tag, raises the stored level by one and keeps any custom name. The
 * tag key is the `secret` string, which the static initializer sets once at class load by
 * decrypting with DES in CBC mode.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SlotRule implements Candidate {

    /**
     * Built once per class from this class's lookup. The static initializer below reads it, so it
     * must be declared first.
     */
    private static final long key = Bootstrap3.create(0x3538696fe68e9b63L, 0xd65e477b25feab0aL, MethodHandles.lookup().lookupClass()).scale(0x06177641850fL);

    static {
        try {

            // XOR with this constant gives the 64-bit value used as the DES key material.
            long keyValue = key ^ 0x29bbd8ad1410L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            int mode = Cipher.DECRYPT_MODE;

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            // Split the 64-bit key value into 8 big-endian bytes
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyValue >>> 56);

            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 puts byte i at the top, and the unsigned shift down by 56
                // isolates it. For i=1 this takes bits 55 to 48.
                keyBytes[i] = (byte) (keyValue << (i * 8) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);

            // An all-zero IV of DES block length, as CBC mode requires for decryption.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKey, iv);

            byte[] encrypted = cipher.doFinal("".getBytes("ISO-8859-1"));

            String s = decodeUtf8(encrypted).intern();
            secret = s;
        } catch (Throwable t) {
            // Any failure, checked or not, escapes the initializer unwrapped here, so class
            // initialization fails.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
        // return type lets callers write `throw rethrow(t)`.
        throw (T) thrown;
    }

    /**
     * Assigned exactly once by the static initializer. It names the tag entry that holds the level
     * in `getEntry`.
     */
    static final String secret;

    @Override
    public boolean accepts(ActionList b, World flags) {
        // d counts addon stacks, and a holds the single base stack. Empty slots are skipped.
        int d = 0;
        ItemStack a = null;
        int ic = 0;
        while (ic < b.getSize()) {

            ItemStack slot = b.getSlot(ic);
            if (slot == null) {
            } else if (slot.getItem() == Items.baseItem) {
                if (a != null) return false;
                a = slot;
            } else {
                if (slot.getItem() == Items.addonItem) d++;
                else return false;
            }
            ic++;
        }
        // For example, [base, null, addon, addon] gives true with d=2, while [base] alone gives
        // false.
        return a != null && d > 0;
    }

    @Override
    public ItemStack getEntry(ActionList b) {
        int total = 0;

        ItemStack found = null;
        for (int i = 0; i < b.getSize(); i++) {

            ItemStack test = b.getSlot(i);
            if (test == null) continue;
            if (test.getItem() == Items.baseItem) {
                if (found != null) return null;
                found = test;
            } else {
                if (test.getItem() != Items.addonItem) return null;
                total++;
            }
        }
        if (found == null) return null;

        if (total < 1) return null;

        // Only stacks below level 2 can be upgraded
        if (CommandHelpProvider.getLevel(found) >= 2) return null;
        // total is the number of addon stacks. With one base stack and three addons, the second
        // argument is 3.
        final ItemStack newItem = new ItemStack(Items.baseItem, total);

        {
            ItemStack item = newItem;
            item.setTag((CompoundTag) found.getTag().copy());
            // Level 0 becomes 1 and level 1 becomes 2. Higher levels were rejected above.
            item.getTag().setInt(secret, CommandHelpProvider.getLevel(found) + 1);
            if (found.hasCustomName()) {
                item.setCustomName(found.getCustomName());
            }
        }
        return newItem;
    }

    @Override
    public ItemStack getDefaultEntry() {
        return null;
    }

    @Override
    public ItemStack[] getEntries(ActionList b) {
        final ItemStack[] views = new ItemStack[b.getSize()];
        for (int i = 0; i < views.length; i++) {
            ItemStack currentItem = b.getSlot(i);
            if (currentItem == null) continue;
            // Only the first slot whose item is a `CommandHelpProvider` is filled in. Every other
            // entry stays null.
            if (!(currentItem.getItem() instanceof CommandHelpProvider)) continue;
            views[i] = currentItem;
            return views;
        }
        return views;
    }

    @Override
    public int getPriority() {
        return 9;
    }

    // Decodes UTF-8 style bytes; single bytes below 0xC0 map directly to chars
    private static String decodeUtf8(byte[] bytes) {
        int p = 0, k, i = 0;
        final int s;
        // Each char uses at least one byte, so the input length bounds the output. p tracks the
        // chars actually written.
        char[] dst = new char[s = bytes.length];
        while (i < s) {
            if ((k = 0xFF & bytes[i]) < 0xC0) dst[p++] = (char) k;
            else if (k < 0xE0) {
                char v = (char) ((char) (k & 0x1F) << 6);
                i++;
                // A two-byte lead takes 5 bits and the next byte 6, so 0xC3 0xA9 gives 0xE9.
                v = (char) (v | (char) (bytes[i] & 0x3F));
                dst[p++] = v;
            } else if (i < s - 2) {
                char e = (char) ((char) (k & 0x0F) << 12);
                i++;
                e = (char) (e | (char) (bytes[i] & 0x3F) << 6);
                i++;
                final char x = (char) (e | (char) (bytes[i] & 0x3F));
                dst[p++] = x;
            }
            i++;
        }
        return new String(dst, 0, p);
    }
}
