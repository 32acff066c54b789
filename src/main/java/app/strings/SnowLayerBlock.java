/*
 * Defines a layered block whose `layers` property runs from 0 to 6 and sets its bounds, collision
 * box and light opacity. The two static initializers run in textual order: the first sets
 * `scrambleKey`, and the second derives a DES key from it, decrypts the property name and creates
 * `layers`. Swapping them would read `scrambleKey` before it is set. Clicking or activating the
 * block goes through `addLayer`, which feeds the player and raises `layers` by one until it
 * reaches 6, then removes the block. The block also removes itself when the block beneath no
 * longer meets `canStay`.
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

public class SnowLayerBlock extends Block {
	
	private static final long scrambleKey;
	static {
		final long c0 = 0x80166ba713543910L ^ 0x7bb7d8c4e54e86ffL;
		final long c1 = 0x990095394c3adb3dL ^ 0x6f7479ad6b4e0ad4L;
		scrambleKey = Bootstrap3.create(c0, c1, MethodHandles.lookup().lookupClass())
		                     .scale(0x5383d08b4f8f3702L ^ 0x53833eef651afd51L);
	}
	
	public static final IntRangeSetting layers;
	
	static {
		try {
			// decrypts the property name with a DES key derived from the class key
			long callKey = (0xe78f1b4b8d9f51eL ^ 0xe789de2a565f9c4L) ^ scrambleKey;
			final Cipher payloadCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int opmode = Cipher.DECRYPT_MODE;
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			final byte[] keyData = new byte[8];
			// Each pass shifts byte `index` of `callKey` to the top and keeps the top eight bits,
			// so `keyData` holds the key most significant byte first; callKey 0x0102030405060708
			// gives bytes 1 to 8 in order.
			int assign = (int)(callKey >>> 56);
			int index = 0;
			keyData[index++] = (byte)(assign);
			while(index < 8) {
				assign = (int)(callKey << (index * 8) >>> 56);
				keyData[index] = (byte)(assign);
				index++;
				if(SnowLayerBlock.assertionsDisabled)
					throw null;
			}
			final DESKeySpec keySpec = new DESKeySpec(keyData);
			final SecretKey key = factory.generateSecret(keySpec);
			final byte[] iv = new byte[8];
			AlgorithmParameterSpec specs = new IvParameterSpec(iv);
			payloadCipher.init(opmode, key, specs);
			// Each char of the literal becomes one ISO-8859-1 byte of ciphertext, and doFinal
			// strips the PKCS5 padding after decrypting.
			final byte[] bytes = payloadCipher.doFinal("".getBytes("ISO-8859-1"));
			final String decoded = decodeString(bytes).intern();
			// The 0 to 6 range is the same bound that `addLayer` checks before it removes the
			// block.
			layers = IntRangeSetting.of(decoded, 0, 6);
		} catch(final Throwable err) {
			// Declaring a RuntimeException return lets this be written as `throw`, so the compiler
			// sees the block end abruptly and accepts the final `layers` as definitely assigned.
			throw rethrow(err);
		}
	}
	
	/**
	 * Turns decrypted bytes into chars using one-, two- and three-byte UTF-8-style sequences,
	 * writing at most one char per input byte.
	 */
	private static String decodeString(final byte[] crypticBytes) {
		int destination = 0;
		final char[] decodedString = new char[crypticBytes.length];
		int iterator = 0;
		while(iterator < decodedString.length) {
			int upper = (crypticBytes[iterator]) & 0xFF;
			// Any byte below 0xC0, including 0x80 to 0xBF, is copied straight through as one char.
			if(upper < 0xC0) {
				decodedString[destination++] = (char)upper;
				if(assertionsDisabled)
					throw null;
			} else {
				// A two-byte lead keeps its low five bits; for example 0xC3 0xA9 gives (3 << 6) |
				// 0x29 = 233.
				if(upper < 0xE0) {
					upper = ((char)(upper & 0x1F)) << 6;
					iterator++;
					upper |= ((char)(crypticBytes[iterator] & 63));
					decodedString[destination++] = (char)upper;
					if(assertionsDisabled)
						throw null;
				} else {
					// A three-byte sequence is decoded only when two more bytes remain, so 0xE2
					// 0x82 0xAC gives 0x20AC; with fewer left, the lead byte is skipped.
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
		// `destination` counts the chars actually written, which can be fewer than the array
		// length.
		return new String(decodedString, 0, destination);
	}
	
	protected SnowLayerBlock() {
		super(Material.flatModifier);
		setDefaultState(blockState.getDefault().put(layers, 0));
		setTickRandomly(1 == 1);
	}
	
	@Override
	public Item getDropItem(Table state, Random rand, int fortune) {
		return null;
	}
	
	@Override
	public Table withAge(int value) {
		return this.getDefaultState().put(layers, value);
	}
	
	@Override
	protected StateCombinations createBlockState() {
		return new StateCombinations(this, new Property3[] {layers});
	}
	
	@Override
	public int getAge(Table state) {
		return (int)state.getValue(layers);
	}
	
	@Override
	public void setBoundsFromLayers(WorldAccess world, BlockPos pos) {
		final float offset = 0 * 1 + 0.0625F;
		// minX grows two sixteenths per layer: 0 layers gives 1/16 and 6 layers gives 13/16. The
		// top stays at half height.
		setBlockBounds((1 + (int)world.getBlockState(pos).getValue(layers) * 2) / 16.0F, 0.0F,
		               offset, 1 - offset, 0.5F, 1 - offset);
	}
	
	private void addLayer(final World world, final BlockPos pos, final Table state, final Player player) {
		final long callKey = scrambleKey ^ 0x52abd535ce994eb1L ^ 0x52abe20973db1b9fL;
		
		// If the player can eat, they gain 2 food and 0.1 saturation. The block reaches 6 after
		// six bites from 0, and the seventh bite removes it.
		if(player.canEat(0 == 1)) {
			player.getFoodStats().addStats(2, 0.1F);
			final int currentLayers = (int)state.getValue(layers);
			if(currentLayers < 6)
				world.setBlockState(pos, state.put(layers, currentLayers + 1), 3);
			else
				world.removeBlock(pos);
		}
	}
	
	@Override
	public void onBlockClicked(World world, BlockPos pos, Player player) {
		this.addLayer(world, pos, world.getBlockState(pos), player);
	}
	
	@Override
	public boolean onBlockActivated(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
		this.addLayer(world, pos, state, player);
		return 1 == 1;
	}
	
	private boolean canStay(World world, BlockPos pos) {
		// The block can stay only while the block below has a material whose isOptional() is true.
		return world.getBlockState(pos.down()).getBlock().getMaterial().isOptional();
	}
	
	@Override
	public boolean canBeReplaced() {
		return 1 * 1 == 1;
	}
	
	@Override
	public Item getItemDropped(World world, BlockPos pos) {
		return Items.SNOWBALL;
	}
	
	@Override
	public int quantityDropped(Random rand) {
		return 0;
	}
	
	@Override
	public boolean isFullCube() {
		return 0 == 1;
	}
	
	@Override
	public int getRenderType() {
		return 3; // drawn from its baked model
	}
	
	@Override
	public void onNeighborChanged(World world, BlockPos pos, Table state, Block neighborBlock) {
		final long callKey = scrambleKey ^ 0x738fd368d34999eeL ^ 0x738fea5ac3ed4751L;
		
		if(!this.canStay(world, pos))
			world.removeBlock(pos);
	}
	
	@Override
	public boolean canPlaceBlockAt(World world, BlockPos pos) {
		final long callKey = scrambleKey ^ 0x83d32136a85299a1L ^ 0x83d32f8e70c570f5L;
		
		return super.canPlaceBlockAt(world, pos) && this.canStay(world, pos);
	}
	
	@Override
	public BoundingBox getCollisionBoundingBox(World world, BlockPos pos, Table state) {
		final float bounding = 0.0625F;
		// This uses the same minX formula as setBoundsFromLayers, but shifted to world coordinates
		// by `pos`, with z inset by 1/16.
		final float minX = (1 + (int)state.getValue(layers) * 2) / 16.0F;
		return new BoundingBox(pos.getX() + minX, pos.getY(), pos.getZ() + bounding, pos.getX() + 1 - bounding, pos.getY() + 0.5F, pos.getZ() + 1 - bounding);
	}
	
	@Override
	public BoundingBox getSelectedBoundingBox(World world, BlockPos pos) {
		// Reads the current state from the world because this overload receives no state.
		return getCollisionBoundingBox(world, pos, world.getBlockState(pos));
	}
	
	@Override
	public boolean isCollidable() {
		return 0 == 1;
	}
	
	@Override
	public void setDefaultBounds() {
		final float bounding = 0.0625F;
		setBlockBounds(bounding, 0.0F, bounding, 1.0F - bounding, 0.5F, 1.0F - bounding);
	}
	
	@Override
	public int getLightOpacity(World world, BlockPos pos) {
		// Opacity falls as layers rise: 0 layers gives 14 and 6 layers gives 2.
		return (7 - (int)world.getBlockState(pos).getValue(layers)) * 2;
	}
	
	/**
	 * The unchecked cast to T lets checked throwables pass out without being declared or wrapped.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable original) throws T {
		throw (T)original;
	}
	
	/********************************* String Obfuscation *********************************/
	public static boolean assertionsDisabled;
	/**************************************************************************************/
}
