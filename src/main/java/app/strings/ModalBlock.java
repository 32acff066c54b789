/*
 * Block whose StateMode and boolean properties are named by strings decrypted on class load, with
 * a key derived from seed. The mode's meta drives the saved value, the display value, the weak
 * power and the creative sub-items, and stateFromValue maps a meta back to a state. getActualState
 * fills the boolean only for SPECIAL blocks.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Block with a mode property whose power output depends on the mode.
 */
public class ModalBlock
extends Block {

	public static final CustomType modeProperty;
	public static final BooleanProperty enabledProperty;

	/**
	 * Must stay declared above the static block, which reads it; the methods XOR it into unused
	 * locals.
	 */
	private static final long seed = Bootstrap3.create(0xcd69ed97650e1c5eL ^ 0x6c2e467ad5f93591L, 0x28aef2837e2388abL ^ 0x421be32a600de924L, MethodHandles.lookup().lookupClass())
			.scale(0xa7c60589df435f10L ^ 0xa7c62b15f11fac66L);

	// The property names are stored DES-encrypted in length-prefixed segments and decrypted on class load.
	static {
		try {
			long key__ = seed ^ (0x77a542922644ada0L ^ 0x77a560921bd30629L);
			
			Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			
			byte[] data = new byte[8];
			data[0] = (byte) (key__ >>> 56);
			for (int i = 1; i < 8; i++) {
				data[i] = (byte) (key__ << i * 8 >>> 56);
			}
			
			decipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(data)), new IvParameterSpec(new byte[8]));
			
			String[] strings = new String[2];
			int idx = 0;
			String packed = "";
			int length = packed.length();
			// The first segment is always 8 chars. After each segment, the char at offset gives
			// the next segment's length, and the offset++ at the loop top skips that char.
			// Example: a 17-char packed string with char 8 equal to 8 yields segments 0 to 7 and 9
			// to 16, then offset reaches 17 and the loop stops. strings holds two results, so
			// packed must hold exactly two segments.
			int skip = 8;
			int offset = -1;
			while (true) {
				offset++;
				String segment = packed.substring(offset, offset + skip);
				strings[idx ++] = decodeBytes(decipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
				if ((offset += skip) >= length) break;
				skip = packed.charAt(offset);
			}
			
			modeProperty = CustomType.of(strings[0], StateMode.class);
			enabledProperty = BooleanProperty.create(strings[1]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	protected ModalBlock() {
		super(Material.plainModifier);
		// New blocks start in NORMAL mode with the boolean false.
		setDefaultState(blockState.getBaseState().put(modeProperty, StateMode.NORMAL).put(enabledProperty, Boolean.valueOf(false)));
		setCreativeTab(Category4.FIRST);
	}
	
	@Override
	public int getStateValue(Table par1) {
		return ((StateMode) par1.getValue(modeProperty)).getMeta();
	}
	
	@Override
	public int getDisplayValue(Table par1) {
		// SPECIAL reports NORMAL's meta; other modes report their own.
		long seedie = seed ^ (0x671a851863c49aaeL ^ 0x671ad7f37ecff5e9L);
		StateMode mode = (StateMode) par1.getValue(modeProperty);
		if (mode == StateMode.SPECIAL) {
			mode = StateMode.NORMAL;
		}
		return mode.getMeta();
	}
	
	@Override
	public int getWeakPower(World par1IBlockAccess, BlockPos par2) {
		long seedie = seed ^ (0x371dae3a16c712d3L ^ 0x371d943c9855e770L);
		int booleanic = Flags.nextMask();
		Table block = par1IBlockAccess.getBlockState(par2);
		// When Flags.nextMask() returns 0, a position holding another block gives 0 power.
		// Otherwise the result is the mode meta of the state found there.
		if (booleanic == 0 ) {
			if (block.getFactory() != this) {
				return 0;
			}
		}
		return ((StateMode) block.getValue(modeProperty)).getMeta();
	}
	
	@Override
	public Table stateFromValue(int par1) {
		// Only the mode is restored; the boolean keeps its default, since getStateValue stores
		// nothing else.
		return getDefaultState().put(modeProperty, StateMode.fromMeta(par1));
	}
	
	@Override
	public void getSubBlocks(Item par1, Category4 par2CreativeTabs, List par3) {
		// One stack per mode, with the mode's meta as the item damage.
		par3.add(new ItemStack(this, 1, StateMode.NORMAL.getMeta()));
		par3.add(new ItemStack(this, 1, StateMode.ALTERNATE.getMeta()));
		par3.add(new ItemStack(this, 1, StateMode.SPECIAL.getMeta()));
	}
	
	@Override
	public Table getActualState(Table par1, WorldAccess par2IBlockAccess, BlockPos par3) {
		long seedie = seed ^ (0x7e527357902b77e2L ^ 0x7e5225bd35894a44L);
		int booleanic = Flags.nextMask();
		Table block = par1;
		// Both the mask check and SPECIAL mode are required. The boolean is true only when the
		// block at par3.stepY() is SNOW or SNOW_LAYER.
		if ((booleanic == 0) && (block.getValue(modeProperty) == StateMode.SPECIAL) ) {
			
			Block wallBlock = par2IBlockAccess.getInventory(par3.stepY()).getFactory();
			
			block = block.put(enabledProperty, Boolean.valueOf(((wallBlock == Blocks.SNOW) || (wallBlock == Blocks.SNOW_LAYER))));
		}
		return block;
	}
	
	@Override
	protected StateCombinations createBlockState() {
		// Lists every property the constructor and the other methods put into states.
		return new StateCombinations(this, new Property3[] {
			modeProperty, enabledProperty
		});
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	// Decodes modified UTF-8 bytes.
	private static String decodeBytes(byte[] src) {
		char[] decoded = new char[src.length];
		int offset = 0;

		int idx = 0;
		while (idx < decoded.length) {
			int atom = 0xFF & src[idx];

			if (atom < 0xC0) {
				decoded[offset ++] = (char) (atom);
			} else if (atom < 0xE0) {
				char high = (char) ((char) (atom & 0x1F) << 6);
				++ idx;
				decoded[offset ++] = (char) (high | (char) (src[idx] & 0x3F));
			} else if (idx < decoded.length - 2) {
				char high = (char) ((char) (atom & 0x0F) << 12);
				++ idx;
				char mid = (char) (high | (char) (src[idx] & 0x3F) << 6);
				++ idx;
				decoded[offset ++] = (char) (mid | (char) (src[idx] & 0x3F));
			}

			++ idx;
		}

		return new String(decoded, 0x0, offset);
	}

}
