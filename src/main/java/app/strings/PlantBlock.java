/*
 * A block whose only state is a BlockStates variant: metadata and the variant's meta are the same
 * number in both directions, and the creative list gets one stack per variant. The variant
 * property is built once in the static initializer, which turns classKey into a DES key, decrypts
 * the property name, decodes it with bytesToString and lets any failure escape unchecked through
 * rethrow.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlantBlock extends Block
{
    public static final CustomType variantProperty;
    /**
     * Static initializers run in textual order, so this is set before the static block derives the
     * key from it.
     */
    private static final long classKey = Bootstrap3.forClass(0xa480061834af08fcL ^ 0xc7f71c4b8ba964e8L,
            0xbd77bc207373fa89L ^ 0x6aae6b8b62d793efL, MethodHandles.lookup().lookupClass())
            .key(0xa51812e2bc1d2693L ^ 0xa51885d99fe7db16L);

    public PlantBlock()
    {
        super(Material.defaultModifier);
        this.setDefaultState(stateDefinition.getBaseState().put(variantProperty, BlockStates.EMPTY));
        this.setCreativeTab(Category4.FIRST);
    }

    @Override
    public int getVariantMeta(Table state)
    {
        return ((BlockStates)state.getValue(variantProperty)).getMeta();
    }

    /**
     * Convert the given metadata into a BlockState for this GameBlock
     */
    @Override
    public Table getStateFromMeta(int meta)
    {
        return this.getDefaultState().put(variantProperty, BlockStates.fromMeta(meta));
    }

    /**
     * Adds one stack per variant to the list.
     */
    @Override
    public void getSubBlocks(Item itemIn, CreativeTab tab, List list)

    {
        // One stack of size 1 per variant, carrying that variant's meta, in BlockStates.values()
        // order.
        for (BlockStates blockplanks$enumtype : BlockStates.values())
        {
            list.add(new ItemStack(itemIn, 1, blockplanks$enumtype.getMeta()));
        }
    }

    // Decodes the modified UTF-8 form of a string.
    private static String bytesToString(byte[] bytes) {
		int length = bytes.length;
		char[] chars = new char[length];
		char[] buffer = chars;
		int count = 0;
		
		for (int index = 0; index < length; ++index) {
			int value;
			// Bytes below 192 become one char; 192 to 223 start a two-byte sequence, e.g. 0xC3
			// 0xA9 gives (3 << 6) | 0x29 = 233; higher leads take three bytes only while two more
			// remain, otherwise the lead is dropped.
			if ((value = 255 & bytes[index]) < 192) {
				buffer[count++] = (char)value;
			} else if (value < 224) {
				char high = (char)(value & 31);
				high <<= 6;
				char combined = high;
				combined = (char)(combined | '\uffff' & bytes[++index] & 63);
				buffer[count++] = combined;
			} else if (index < length - 2) {
				char high = (char)(value & 15);
				high <<= 12;
				char combined = high;
				high = (char)(high | '\uffff' & (bytes[++index] & 63) << 6);
				combined = (char)(high | '\uffff' & bytes[++index] & 63);
				buffer[count++] = combined;
			}
		}

		// count can be below length, so only the filled part of the buffer becomes the string.
		return new String(chars, 0, count);
	}

    @Override
    protected StateCombinations createStateDefinition()
    {
        return new StateCombinations(this,variantProperty);
    }

    /**
     * Convert the BlockState into the correct metadata value
     */
    @Override
    public int getMetaFromState(Table state)
    {
        return ((BlockStates)state.getValue(variantProperty)).getMeta();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so checked exceptions leave without a throws clause; the
        // RuntimeException return type lets callers write throw rethrow(...), ending the path for
        // the compiler.
        throw (T) thrown;
    }

    // Decrypts the property name with a DES key taken from the class key, most significant byte first.
    static {
		try {
			// seed is classKey XORed with a fixed mask; its eight bytes form the DES key.
			long seed = classKey ^ (0xe540c2aacddc93dcL ^ 0xe540e9eb61a39563L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (seed >>> 56);
			for (int i = 1; i < 8; i++) {
				// Shifting left by i * 8 and then right by 56 isolates byte i of seed.
				keyBytes[i] = (byte) (seed << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			variantProperty = CustomType.of(bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern(), BlockStates.class);
		} catch (Throwable throwable) {
			// Any failure, checked or not, propagates out of class initialization unchanged.
			throw rethrow(throwable);
		}

	}
}
