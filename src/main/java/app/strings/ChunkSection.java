/*
 * Holds a block state with a count, a type and a damage value, and renders it as text. The text is
 * a registry name or a numeric block id, optionally prefixed by the count and suffixed by the
 * state's metadata. Construction resolves the state from the block: either its default state or
 * the state for a given meta value. A static initializer builds the fallback name used when the
 * registry has no name for the block, by decrypting bytes with DES and packing the result into
 * chars.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChunkSection {
    /**
     * Computed at class load by Bootstrap3 for this class; the static block XORs it with a further
     * constant to get the DES key.
     */
    private static final long keyBase = Bootstrap3.forClass(0x2dd7585af8826252L ^ 0x88153dab80357fdfL,
            0xb818279fe9fd890eL ^ 0x9684634160180a0fL, MethodHandles.lookup().lookupClass())
            .derive(0xdbc0b02407b01d08L ^ 0xdbc0fda8d4c774deL);
    private int count;
    private Table item;
    private static final String emptyName;
    private int damage;
    private final int type;
    private static boolean assertionsDisabled;

    /**
     * This is the metadata that the state's own block reports for it; toString appends it only
     * when it is positive.
     */
    private int getSlotIndex() {
        return this.item.getBlock().getMetadata(this.item);
    }

    public ChunkSection(int type, int count, Block block, int meta) {
        this(type, count, block);
        this.item = block.getStateFromMeta(meta);
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    public int getDamage() {
        return this.damage;
    }

    public ChunkSection(int type, int count, Block block) {
        this.count = 1;
        this.type = type;
        this.count = count;
        this.item = block.getDefaultState();
    }

    /**
     * Uses type 3, which toString handles like any type of at least 1.
     */
    public ChunkSection(int count, Block block) {
        this(3, count, block);
    }

    private Block getDef() {
        return this.item.getBlock();
    }

    public Table getItem() {
        return this.item;
    }

    @Override
    public String toString() {
        String text;
        // Types of 1 and above print the registry name, falling back to emptyName when the block
        // is unregistered; lower types print the numeric block id.
        if (this.type >= 1) {
            ResourceIdentifier name = (ResourceIdentifier)Block.REGISTRY.getByValue(this.getDef());
            text = name == null ? emptyName : name.toString();
            if (this.count > 1) {
                text = this.count + "*" + text;
            }

            if (assertionsDisabled) {
                throw null;
            }
        } else {
            text = Integer.toString(Block.getId(this.getDef()));
            if (this.count > 1) {
                text = this.count + "" + text;
            }
        }

        int slotIndex = this.getSlotIndex();
        if (slotIndex > 0) {
            text = text + ":" + slotIndex;
        }

        return text;
    }

    public int getCount() {
        return this.count;
    }

    static {
        try {
            long key = keyBase ^ (0x6160cbf0b10c44b4L ^ 0x61608dcfa1d1fe49L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The key's 64 bits are laid out big-endian: byte 0 is the top byte, and each later
            // byte shifts the next eight bits to the top before taking them.
            keyBytes[0] = (byte)(int)(key >>> 56);

            for(int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte)(int)(key << index * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            // Mode 2 is decryption, with an eight-byte IV of zeros.
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            } else {
                emptyName = packChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            }
        } catch (Throwable thrown) {
            // Passes any failure on unwrapped, checked or not, so class loading fails.
            throw rethrow(thrown);
        }
    }

    /**
     * Turns bytes into chars the way UTF-8 groups them: a lead below 192 is one byte, below 224
     * two bytes, otherwise three, taking five or four low bits from the lead and six from each
     * follower; for example 0xC3 0xA9 gives (3 << 6) | 41 = 233.
     */
    private static String packChars(byte[] bytes) {
        int outIndex = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;

        while(index < length) {
            int lead;
            if ((lead = 255 & bytes[index]) < 192) {
                chars[outIndex++] = (char)lead;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (lead < 224) {
                char high = (char)((char)(lead & 31) << 6);
                ++index;
                chars[outIndex++] = (char)(high | (char)(bytes[index] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char value = (char)((char)(lead & 15) << 12);
                ++index;
                value = (char)(value | (char)(bytes[index] & 63) << 6);
                ++index;
                chars[outIndex++] = (char)(value | (char)(bytes[index] & 63));
            }

            ++index;
            if (assertionsDisabled) {
                throw null;
            }
        }

        // outIndex falls below length whenever multi-byte groups were read, so only the filled
        // prefix becomes the string.
        return new String(chars, 0, outIndex);
    }

    /**
     * The unchecked cast to the inferred type T lets a checked Throwable escape without being
     * declared; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
