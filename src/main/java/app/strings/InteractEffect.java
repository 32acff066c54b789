/*
 * An item that places a block on the face the player clicks. onInteract offsets the clicked
 * position by the side and checks edit rights. It fills the spot only when that spot is empty,
 * playing a sound just before, and then damages the stack. The sound name is a static string set
 * once in the static initializer: it is decrypted with DES using a key built from cipherKey, then
 * decoded by decodeString12. Any step guarded by the public assertionsDisabled flag throws a
 * NullPointerException when that flag is true.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class InteractEffect
extends Item {
    private static final String soundName;
    public static boolean assertionsDisabled;
    /**
     * Computed once at class load from Bootstrap3 with this class's lookup; the static initializer
     * spreads it into the DES key bytes.
     */
    private static final long cipherKey = Bootstrap3.create(0x64d31c924d455896L ^ 0xd8c2b0311ce5cc0bL,
            0x1653142d6b234cc5L ^ 0x95a0e5b64d8998eaL, MethodHandles.lookup().lookupClass())
            .derive(0xe799ec81be8aec78L ^ 0xe799d490508d237bL);

    /**
     * Stack limit and maximum damage come from fixed constants; the group is Category4.SIXTH.
     */
    public InteractEffect() {
        maxStackSize = (int)((long)785645804 ^ 785645805);
        setMaxDamage((int)((long)1143085648 ^ 1143085584));
        setGroup(Category4.SIXTH);
    }

    @Override
    public boolean onInteract(ItemStack stack, Player player, World level, BlockPos pos, Direction side, float hitX, float hitY, float hitZ) {
        long l = cipherKey ^ (0x2F71871C2BEC116FL ^ 0x2F71EB246A97D920L);
        // The target is the neighbour across the clicked face, not the clicked block itself.
        BlockPos blockPos = pos.offset(side);
        boolean editable = player.canEdit(blockPos, side, stack);
        if (!editable) {
            if (assertionsDisabled) {
                throw null;
            }
            // A value XORed with itself is zero, so this returns false and the stack is not
            // damaged.
            return (int)((long)-1310274572 ^ -1310274572) != 0;
        }
        // only an empty position gets the new block
        if (level.getBlockState(blockPos).getBlock().getMaterial() == Material.EMPTY) {
            if (assertionsDisabled) {
                throw null;
            }
            // Adding 0.5 centres the sound in the block; pitch is nextFloat()*0.4+0.8, so it
            // ranges from 0.8 up to just under 1.2.
            level.playSound(blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5, soundName, 1.0f, random.nextFloat() * 0.4f + 0.8f);
            if (assertionsDisabled) {
                throw null;
            }
            level.setBlockState(blockPos, Blocks.placedBlock.defaultState());
        }
        // Damage is charged whenever the edit check passed, even when the spot was occupied and
        // nothing was placed.
        stack.damage((int)((long)-1196020660 ^ -1196020659), player);
        return (int)((long)1562716564 ^ 1562716565) != 0;
    }

    // decodes modified UTF-8 bytes into a string
    private static String decodeString12(byte[] bytes) {
        int stringIndex = (int)((long)-556738738 ^ -556738738);
        int end;
        // A char never needs more than one input byte, so the buffer is sized to bytes.length and
        // trimmed to stringIndex at the end.
        char[] stringChars = new char[end = bytes.length];
        int byteIndex = (int)((long)-118671397 ^ -118671397);
        while (byteIndex < end) {
            // The mask widens the signed byte to an unsigned value before it is compared with the
            // branch thresholds.
            int b = (int)((long)57391198 ^ 57391265) & bytes[byteIndex];
            if (b < (int)((long)-1959418467 ^ -1959418531)) {
                stringChars[stringIndex++] = (char)b;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (b < (int)((long)-1268295366 ^ -1268295206)) {
                // A two-byte sequence takes payload bits from the lead byte, shifts them up and
                // ORs in the low bits of the next byte.
                char c = (char)((char)(b & (int)((long)-610697618 ^ -610697615)) << (int)((long)-2011818487 ^ -2011818481));
                ++byteIndex;
                stringChars[stringIndex++] = (char)(c | (char)(bytes[byteIndex] & (int)((long)180921781 ^ 180921738)));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (byteIndex < end - (int)((long)1149996116 ^ 1149996118)) {
                char c = (char)((char)(b & (int)((long)815216216 ^ 815216215)) << (int)((long)-1857190846 ^ -1857190834));
                ++byteIndex;
                char c1 = (char)(c | (char)(bytes[byteIndex] & (int)((long)-1404595284 ^ -1404595309)) << (int)((long)1037371957 ^ 1037371955));
                ++byteIndex;
                stringChars[stringIndex++] = (char)(c1 | (char)(bytes[byteIndex] & (int)((long)-704962795 ^ -704962774)));
            }
            ++byteIndex;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // The offset is zero, so the string is the first stringIndex chars that were actually
        // written.
        return new String(stringChars, (int)((long)1258119278 ^ 1258119278), stringIndex);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // decrypts the sound name
    static {
        try {
            long l = cipherKey ^ (0x6fd92b4cd6414c42L ^ 0x6fd949b784637734L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = (int)((long)383694958 ^ 383694956);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] arrby = new byte[(int)((long)-108017852 ^ -108017844)];
            // Byte 0 is an unsigned right shift of l; each later index shifts l left by an amount
            // that grows with n2 and then back right, so each slot takes a different byte of l.
            arrby[(int)((long)662279764 ^ 662279764)] = (byte)(l >>> (int)((long)269148404 ^ 269148364));
            int n2 = (int)((long)993480985 ^ 993480984);
            while (n2 < (int)((long)194081811 ^ 194081819)) {
                arrby[n2] = (byte)(l << n2 * (int)((long)1592868084 ^ 1592868092) >>> (int)((long)1054338023 ^ 1054338015));
                ++n2;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[(int)((long)-1504168725 ^ -1504168733)]));
            if (assertionsDisabled) {
                throw null;
            }
            // ISO-8859-1 maps each char to one byte; intern() makes soundName the pooled instance
            // of the decoded text.
            String string = InteractEffect.decodeString12(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            soundName = string;
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Any failure in this setup leaves soundName unassigned, so the class fails to
            // initialise and later use of it fails too.
            throw rethrow(thrown);
        }
    }
}
