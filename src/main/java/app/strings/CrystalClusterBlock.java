/*
 * A horizontally facing block whose facing property is created in the static initializer under a
 * name decrypted at class load. The facing is stored in metadata as the direction index and set
 * opposite the placer's facing. Activation with a tool opens that tool as a container bound to the
 * block's TimedSwitchEntity, but only on the server, only when the block above does not report
 * markStrict, and only while the branch marker is clear. The block is not opaque, emits sparks and
 * drops obsidian.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CrystalClusterBlock extends PlantBlockBase {
	protected CrystalClusterBlock() {
		super(Material.eagerModifier);
		// Default facing is NORTH; the bounds inset the x and z sides by one sixteenth and make
		// the block 0.875 tall.
		this.setDefaultState(this.stateCombinations.getBaseState().put(blockState, Direction.NORTH));
		this.setCreativeTab(Category4.SECOND);
		this.setBounds(0.0625F, 0.0F, 0.0625F, 0.9375F, 0.875F, 0.9375F);
	}

	/**
	 * Assigned once in the static block below; createBlockState, metadata conversion and placement
	 * all read or write facing through it.
	 */
	public static final EnumProperty blockState;

	private static final long seedKey = Bootstrap3.deriveSeed(0x388d849b03877253L, 0x6c10ef62f21cd2c2L, MethodHandles.lookup().lookupClass())
			.scale(0xcb11d3c428a6L);

	static {
		try {
			long key = seedKey ^ 0x69aca1979378L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// the DES key is the derived seed, most significant byte first
			byte[] keyBytes = new byte[8];
			// For i = 1, shifting left 8 drops the top byte and >>> 56 leaves the second-highest
			// byte, and so on until i = 7 takes the lowest byte.
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			// CBC mode needs an 8-byte IV because DES works on 64-bit blocks.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// doFinal strips the PKCS5 padding before the bytes are decoded and interned.
			String propertyName = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			blockState = EnumProperty.create(propertyName, Direction.Plane.HORIZONTAL);
		} catch (Throwable t) {
			// rethrow throws t itself, so the catch never completes normally and the compiler
			// accepts blockState as definitely assigned; a non-Error reaches callers as
			// ExceptionInInitializerError.
			throw rethrow(t);
		}
	}

	@Override
	public Table getStateFromMeta(int meta) {
		long key = seedKey ^ 0x5e26021714a0L;
		// Vertical directions fall back to NORTH; getPackedMeta writes the index back, so
		// horizontal facings round-trip.
		Direction facing = Direction.fromIndex(meta);
		if (facing.getShape() == Direction.Axis.VERTICAL) {
			facing = Direction.NORTH;
		}
		return this.getDefaultState().put(blockState, facing);
	}

	@Override
	public boolean isOpaque() {
		// Both operands are 0, so the AND is 0 and this returns false.
		return ((-1L ^ -1L) & (0L ^ 0L)) != 0L;

	}

	@Override
	public void onNeighborChange(World world, BlockPos blocks, Table state, LivingEntity entityliving, ItemStack itemstack) {
		// Turns the block to face back toward the entity, opposite the direction it is looking.
		world.setBlockState(blocks, state.put(blockState, entityliving.getFacing().getOpposite()),
				2);
	}

	@Override
	protected StateCombinations createBlockState() {
		return new StateCombinations(this, new Property3[] { blockState });
	}

	@Override
	public void randomDisplayTick(World world, BlockPos blocks, Table state, Random random) {
		long key = seedKey ^ 0x1cd8866d9cf0L;
		for (int i = 0; i < 3; ++i) {
			// nextInt(2) * 2 - 1 yields -1 or 1, so each particle starts 0.25 from the centre on x
			// and z; offsets (1, -1) give x + 0.75 and z + 0.25. It moves outward along those
			// signs at up to 1, with vertical speed in [-0.0625, 0.0625).
			int offsetX = (random.nextInt(2) * 2 - 1);
			int offsetZ = (random.nextInt(2) * 2 - 1);
			double x = (double) blocks.getX() + 0.5D + 0.25D * (double) offsetX;
			double y = blocks.getY() + random.nextFloat();
			double z = (double) blocks.getZ() + 0.5D + 0.25D * (double) offsetZ;
			double speedX = (double) (random.nextFloat() * (float) offsetX);
			double speedY = ((double) random.nextFloat() - 0.5D) * 0.125D;
			double speedZ = (double) (random.nextFloat() * (float) offsetZ);
			world.spawnParticle(ParticleType.SPARK, x, y, z, speedX, speedY, speedZ, new int[0]);
		}
	}

	@Override
	public boolean onBlockActivated(World world, BlockPos blocks, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
		long key = seedKey ^ 0x60e1253216c5L;
		int marker = Flags.branchMarker();
		StringDecryptor21 tool = player.getTool();
		TileEntity tileentity = world.getEntity(blocks);
		// With no tool, the click is still reported as handled.
		if (tool == null) {
			return true;
		}
		boolean isSwitch = tileentity instanceof TimedSwitchEntity;
		// While the branch marker is set, the result is only whether a TimedSwitchEntity is
		// present, and nothing opens.
		if (marker != 0) {
			return isSwitch;
		}
		if (checksDisabled) {
			throw null;
		}
		if (!isSwitch) {
			return true;
		}
		if (checksDisabled) {
			throw null;
		}
		// If the block above has a factory that reports markStrict, the container does not open,
		// though the click still counts as handled.
		boolean blocked = world.getBlockState(blocks.stepY()).getFactory().markStrict();
		if (checksDisabled) {
			throw null;
		}
		if (blocked) {
			if (checksDisabled) {
				throw null;
			}
			return true;
		}
		// Only the server binds the tool to the switch and opens it; clients just report success.
		if (world.isRemote) {
			if (checksDisabled) {
				throw null;
			}
			return true;
		}
		tool.setListener((TimedSwitchEntity) tileentity);
		player.openContainer(tool);
		return true;
	}

	@Override
	public TileEntity createSlot(World world, int meta) {
		return new TimedSwitchEntity();
	}

	@Override
	public int quantityDropped(Random random) {
		// The two constants differ only in bit 3, so the XOR is 8 and the dropped quantity is 8.
		return -320035321 ^ -320035313;
	}

	@Override
	public int getRenderId() {
		// The two constants differ only in bit 1, so this returns 2.
		return 2092227714 ^ 2092227712;
	}

	@Override
	public Item getDrops(Table state, Random random, int fortune) {
		return Item.fromBlock(Blocks.OBSIDIAN);
	}

	/**
	 * Public and static; while true, each guarded point in onBlockActivated throws
	 * NullPointerException.
	 */
	public static boolean checksDisabled;

	@Override
	public int getPackedMeta(Table state) {
		// Inverse of getStateFromMeta: the facing's direction index becomes the metadata.
		return ((Direction) state.getValue(blockState)).getIndex();
	}

	@Override
	public Table getStateForPlacement(World world, BlockPos blocks, Direction enumdirection, float hitX, float hitY, float hitZ, int meta, LivingEntity entityliving) {
		return this.getDefaultState().put(blockState, entityliving.getFacing().getOpposite());
	}

	@Override
	public boolean isOpaqueCube() {
		// Both operands are 0, so this returns false.
		return ((0L ^ 0L) & (0L ^ 0L)) != 0L;

	}

	// decodes one-, two- and three-byte UTF-8 sequences
	private static String decodeUtf8(byte[] bytes) {
		int count = 0;
		int length = bytes.length;
		// The output is never longer than the input, so a char array of the byte length suffices,
		// and count tracks how much of it is used.
		char[] chars = new char[length];
		int index = 0;
		while (index < length) {
			int value = 0xFF & bytes[index];
			// Bytes below 0xC0, stray continuation bytes included, map straight to one char.
			if (value < 0xC0) {
				chars[count++] = (char) value;
			} else if (value < 0xE0) {
				// Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
				char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
			} else if (index < length - 2) {
				char combined = (char) ((char) (value & 0x0F) << 12);
				index++;
				combined = (char) (combined | (char) (bytes[index] & 0x3F) << 6);
				index++;
				combined = (char) (combined | (char) (bytes[index] & 0x3F));
				chars[count++] = combined;
			}
			index++;
		}
		return new String(chars, 0, count);
	}

	/**
	 * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
	 * clause, and the RuntimeException return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
