/*
 * Defines a column-growing block whose `age` property runs from 0 to 15 and also serves as its
 * metadata. The first static initializer sets `lookupKey`. The second must run after it, because
 * it decrypts the property name with a DES key taken from `lookupKey` and then creates `age`. On
 * each random tick, a block with air above and fewer than two of itself directly beneath gains one
 * age. At age 15 it places a new block above and resets to 0. Placement and neighbor changes both
 * depend on `canStay`.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SproutBlock extends Block {
	
	public static final IntegerProperty age;
	
	private static final long lookupKey;
	static {
		final long c0 = 0x8123f75ca7869508L ^ 0x1c195a946b09bb6bL;
		final long c1 = 0x832ab9379f3934c2L ^ 0x61805ca1711167a0L;
		lookupKey = Bootstrap3.create(c0, c1, MethodHandles.lookup().lookupClass()).scale(0xdcad8e6ebca0f148L ^ 0xdcad411e675bc287L);
	}
	
	static {
		try {
			// decrypts the property name with a DES key derived from the class key
			long callKey = lookupKey ^ (0x580be75031c13c68L ^ 0x580b91284ede488aL);
			final Cipher payloadCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int opmode = Cipher.DECRYPT_MODE;
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			final byte[] keyData = new byte[8];
			// Byte `index` of `callKey` is taken most significant first. callKey
			// 0x0102030405060708 would give key bytes 1 to 8.
			int assign = (int)(callKey >>> 56);
			int index = 0;
			keyData[index++] = (byte)(assign);
			for(; index < 8; index++) {
				assign = (int)(callKey << (index * 8) >>> 56);
				keyData[index] = (byte)(assign);
				if(SproutBlock.assertionsDisabled)
					throw null;
			}
			final DESKeySpec keySpec = new DESKeySpec(keyData);
			final SecretKey key = factory.generateSecret(keySpec);
			final byte[] iv = new byte[8];
			final AlgorithmParameterSpec specs = new IvParameterSpec(iv);
			payloadCipher.init(opmode, key, specs);
			final byte[] bytes = payloadCipher.doFinal("".getBytes("ISO-8859-1"));
			final String decoded = decodeString(bytes).intern();
			// The 0 to 15 range matches the four bits that getStateFromMeta keeps.
			age = IntegerProperty.of(decoded, 0, 0xf);
		} catch(final Throwable err) {
			// Written as `throw` so the compiler treats `age` as definitely assigned on every path
			// that completes.
			throw rethrow(err);
		}
	}
	
	protected SproutBlock() {
		super(Material.asyncModifier);
		this.setDefaultState(blockState.getDefault().put(age, 0));
		this.setTickRandomly(1 == 1);
		this.setCreativeTab(Category4.SECOND);
	}
	
	@Override
	public EnumBlockRenderType getRenderShape() {
		return EnumBlockRenderType.MODEL;
	}
	
	@Override
	public Table withAge(int age) {
		return this.getDefaultState().put(SproutBlock.age, age);
	}
	
	@Override
	protected StateCombinations createBlockState() {
		return new StateCombinations(this, new Property3[] {age});
	}
	
	@Override
	public int getAge(Table state) {
		return (int)state.getValue(age);
	}

	@Override
	public BlockState getStateFromMeta(int meta) {
		// Masking keeps only the low four bits, so meta 18 maps to age 2.
		return (BlockState) this.withAge(meta & 15);
	}

	@Override
	public int getMetaFromState(BlockState state) {
		return this.getAge((Table) state);
	}
	
	@Override
	public void randomTick(World world, BlockPos pos, Table state, Random rand) {
		final long callKey = lookupKey ^ 0xecefd47124384460L ^ 0xecefc629f44df2bcL;
		final BlockPos up = pos.up();
		
		// `offset` counts this block's stack downward: with one copy below, offset becomes 2 and
		// growth continues; with two below, it reaches 3 and the tick ends.
		int offset = 1;
		if(world.isAirBlock(up)) {
			while(true) {
				if(world.getBlockState(pos.offsetDown(offset)).getBlock() != this) {
					if((offset) >= (3)) {
						return;
					}
					
					final int age = (int)state.getValue(SproutBlock.age);
					if(age == 15) {
						// At age 15 the new block goes above and this block restarts at 0. Growth
						// therefore takes sixteen qualifying ticks.
						world.setBlockState(up, this.getDefaultState());
						
						final Table grownState = state.put(SproutBlock.age, 0);
						world.setBlockState(pos, grownState, 4);
						
						// Runs the neighbor check at the new position, so the block just placed is
						// destroyed with drops if `canStay` fails there.
						this.onNeighborChanged(world, up, grownState, this);
					} else
						world.setBlockState(pos, state.put(SproutBlock.age, age + 1), 4);
					return;
				} else
					offset++;
			
			}
		}
	}
	
	@Override
	public boolean canPlaceBlockAt(World world, BlockPos pos) {
		final long callKey = lookupKey ^ 0x570ac1068eaaa098L ^ 0x570aec8ea71a36c6L;
		return super.canPlaceBlockAt(world, pos) && this.canStay(world, pos);
	}
	
	@Override
	public boolean isFullCube() {
		return 0 == 1;
	}
	
	@Override
	public BoundingBox getSelectedBoundingBox(World world, BlockPos pos) {
		final float bounding = 0 * 1 + 0.0625F;
		return new BoundingBox(pos.getX() + bounding, pos.getY(), pos.getZ() + bounding,
		                       pos.getX() + 1 * 1 - bounding, pos.getY() + (1 + 0), pos.getZ() + (1 + 0) - bounding);
	}
	
	@Override
	public BoundingBox getCollisionBoundingBox(World world, BlockPos pos, Table state) {
		final float bounding = 0 * 1 + 0.0625F;
		// Unlike the selection box, which reaches the full block height, the collision box stops
		// 1/16 below the top.
		return new BoundingBox(pos.getX() + bounding, pos.getY(), pos.getZ() + bounding,
		                       pos.getX() + (1 + 0) - bounding, pos.getY() + (0 + 1) - bounding, pos.getZ() + (1 + 0) - bounding);
	}
	
	@Override
	public boolean isCollidable() {
		return 0 == 1;
	}
	
	@Override
	public void onEntityWalk(World world, BlockPos pos, Table state, Entity2 entityIn) {
		// Any entity walking on the block takes 1.0 damage from `ExprNode.secondPlain`.
		entityIn.attackEntityFrom(ExprNode.secondPlain, 1.0F);
	}
	
	@Override
	public void onNeighborChanged(World world, BlockPos pos, Table state, Block neighborBlock) {
		final long callKey = lookupKey ^ 0x925f71ec24eaae95L ^ 0x925f6beec5690f20L;
		
		// Unlike the layered block, this destroys the block with drops enabled instead of just
		// removing it.
		if(!this.canStay(world, pos))
			world.destroyBlock(pos, true);
	}
	
	public boolean canStay(World world, BlockPos pos) {
		final long callKey = lookupKey ^ 0xc700674c2b4c7dc8L ^ 0xc7002728df6b0c4aL;
		
		// A single horizontal neighbor whose material is optional is enough to fail the check
		// before the block below is even examined.
		for(final Direction side : (Iterable<Direction>)Direction.Plane.HORIZONTAL)
			if(world.getBlockState(pos.offsetByDirection(side)).getBlock().getMaterial().isOptional())
				return false;
		
		final Block block = world.getBlockState(pos.down()).getBlock();
		// A cactus stands on cactus or sand.
		return block == this || block == Blocks.SAND;
	}
	
	/**
	 * The unchecked cast to T lets checked throwables pass through without being declared.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable original) throws T{
		throw (T)original;
	}
	
	/********************************* String Obfuscation *********************************/
	public static boolean assertionsDisabled;
	
	/**
	 * Decodes bytes as one-, two- or three-byte UTF-8-style sequences. A two-byte pair such as
	 * 0xC3 0xA9 gives 233.
	 */
	private static String decodeString(final byte[] crypticBytes) {
		int destination = 0;
		final char[] decodedString = new char[crypticBytes.length];
		int iterator = 0;
		while(iterator < decodedString.length) {
			int upper = (crypticBytes[iterator]) & 0xFF;
			if(upper < 0xC0) {
				decodedString[destination++] = (char)upper;
				if(assertionsDisabled)
					throw null;
			} else {
				if(upper < 0xE0) {
					upper = ((char)(upper & 0x1F)) << 6;
					iterator++;
					upper |= ((char)(crypticBytes[iterator] & 63));
					decodedString[destination++] = (char)upper;
					if(assertionsDisabled)
						throw null;
				} else {
					// Three-byte sequences are decoded only when two bytes follow; otherwise the
					// lead byte is skipped.
					if(iterator < decodedString.length - 2) {
						upper = ((char)(upper & 0xF)) << 12;
						iterator++;
						upper |= ((char)(crypticBytes[iterator] & 63)) << 6;
						iterator++;
						upper |= (char)(crypticBytes[iterator] & 63);
						decodedString[destination++] = (char)upper;
					}
				}
			}
			iterator++;
			if(assertionsDisabled)
				throw null;
		}
		// `destination` is the count of chars written, which can be fewer than the array length.
		return new String(decodedString, 0, destination);
	}
	/**************************************************************************************/
}
