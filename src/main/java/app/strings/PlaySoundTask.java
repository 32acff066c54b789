/*
 * An item that casts or reels in a fishing hook. On use, onAdded checks player.fishHook. If a hook
 * is present, it reels it in and charges the returned amount as stack damage. If not, it plays a
 * sound and spawns a new FishHook, but only when the world is not remote. Both paths swing the
 * player's arm; only the cast path adds a stat. As in the sibling items, the sound name is
 * decrypted once at class load, and the public assertionsDisabled flag turns guarded steps into
 * NullPointerExceptions.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlaySoundTask
extends Item {
    private static final String soundName;
    /**
     * The static initializer expands this Bootstrap3-derived key into the DES key bytes.
     */
    private static final long cipherKey = Bootstrap3.create(0x78f30858d6f61ebfL ^ 0xc356b0201c3c58f7L,
            0xa586b5e628285f8aL ^ 0xee902fcb37352306L, MethodHandles.lookup().lookupClass())
            .derive(0x56238be0c2761157L ^ 0x5623de3372509144L);
    public static boolean assertionsDisabled;

    /**
     * Uses, stack limit and group are fixed per item type; no instance state is kept.
     */
    public PlaySoundTask() {
        setMaxUses((int)((long)651194076 ^ 651194012));
        setStackLimit((int)((long)-1575882772 ^ -1575882771));
        setGroup(Category4.SIXTH);
    }

    /**
     * The three overrides return fixed constants, so every stack of this item reports the same
     * values.
     */
    @Override
    public boolean isFullBlock() {
        return (int)((long)-253392127 ^ -253392128) != 0;
    }

    @Override
    public int enchantability() {
        return (int)((long)764953072 ^ 764953073);
    }

    @Override
    public boolean isDone2() {
        return (int)((long)250969488 ^ 250969489) != 0;
    }

    @Override
    public ItemStack onAdded(ItemStack stack, World level, Player player) {
        long l = cipherKey ^ (0x26c4a6f609ede1f8L ^ 0x26c4a8fd2b860dc6L);
        if (player.fishHook != null) {
            if (assertionsDisabled) {
                throw null;
            }
            // The damage depends on what reelIn reports, so a reel-in can cost a varying amount of
            // durability.
            int damage = player.fishHook.reelIn();
            stack.damage(damage, player);
            player.swingItem();
            // The reel-in path returns early, so it never plays the cast sound, spawns a second
            // hook or adds a stat.
            return stack;
        }
        // Volume is 0.5; pitch is 0.4 divided by a value in [0.8, 1.2), so it lies between about
        // 0.33 and 0.5.
        level.playSoundAt((Entity2)player, soundName, 0.5f, 0.4f / (random.nextFloat() * 0.4f + 0.8f));
        if (assertionsDisabled) {
            throw null;
        }
        // the hook is only spawned on the authoritative side
        if (!level.isRemote) {
            if (assertionsDisabled) {
                throw null;
            }
            // Only the new hook is spawned here; this method never sets player.fishHook.
            level.spawnEntity(new FishHook(level, player));
            if (assertionsDisabled) {
                throw null;
            }
        }
        player.swingItem();
        // The stat is looked up in Registry.blockRow by this item's id, so that id must be within
        // the array's bounds.
        player.addStat(Registry.blockRow[Item.idOf(this)]);
        return stack;
    }

    // decodes modified UTF-8 bytes into a string
    private static String decodeString11(byte[] bytes) {
        int stringIndex = (int)((long)-776754385 ^ -776754385);
        int end;
        // The output buffer has one char per input byte, the largest count possible; the returned
        // string is cut to stringIndex.
        char[] stringChars = new char[end = bytes.length];
        int byteIndex = (int)((long)1947479850 ^ 1947479850);
        while (byteIndex < end) {
            int b = (int)((long)339600294 ^ 339600217) & bytes[byteIndex];
            if (b < (int)((long)877278264 ^ 877278456)) {
                stringChars[stringIndex++] = (char)b;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (b < (int)((long)1002498565 ^ 1002498789)) {
                char c = (char)((char)(b & (int)((long)-262022058 ^ -262022071)) << (int)((long)838846324 ^ 838846322));
                ++byteIndex;
                // The next byte is read with no bounds check; a stray lead byte at the very end
                // would read past the array.
                stringChars[stringIndex++] = (char)(c | (char)(bytes[byteIndex] & (int)((long)-1994190409 ^ -1994190456)));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (byteIndex < end - (int)((long)-835905209 ^ -835905211)) {
                char c = (char)((char)(b & (int)((long)-1495893153 ^ -1495893168)) << (int)((long)-916657978 ^ -916657974));
                ++byteIndex;
                char c1 = (char)(c | (char)(bytes[byteIndex] & (int)((long)536929067 ^ 536929044)) << (int)((long)-328758271 ^ -328758265));
                ++byteIndex;
                stringChars[stringIndex++] = (char)(c1 | (char)(bytes[byteIndex] & (int)((long)-1345676236 ^ -1345676277)));
            }
            ++byteIndex;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(stringChars, (int)((long)-869291386 ^ -869291386), stringIndex);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // decrypts the sound name
    static {
        try {
            long l = cipherKey ^ (0xba970b5805939fafL ^ 0xba973e4e34d88411L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = (int)((long)-1423284680 ^ -1423284678);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] arrby = new byte[(int)((long)-1007176052 ^ -1007176060)];
            // Slot 0 comes from an unsigned right shift of l; the loop fills the remaining slots,
            // each from a different byte of l.
            arrby[(int)((long)-1035373449 ^ -1035373449)] = (byte)(l >>> (int)((long)2060904214 ^ 2060904238));
            int n2 = (int)((long)-887503924 ^ -887503923);
            while (n2 < (int)((long)1782503557 ^ 1782503565)) {
                arrby[n2] = (byte)(l << n2 * (int)((long)1242318363 ^ 1242318355) >>> (int)((long)-1118311730 ^ -1118311690));
                ++n2;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[(int)((long)-408465726 ^ -408465718)]));
            if (assertionsDisabled) {
                throw null;
            }
            // The decrypted bytes are decoded by decodeString11 and interned before they are
            // stored.
            String string = PlaySoundTask.decodeString11(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            soundName = string;
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Declaring the result as a RuntimeException lets this be written as a throw, so the
            // compiler accepts that soundName is definitely assigned on every path that completes.
            throw rethrow(thrown);
        }
    }
}
