/*
 * A block that sits either against the side of a neighbouring block or on top of a supporting
 * block below, with the attachment stored in sideProperty. getConnectedState chooses a supported
 * facing at placement. The neighbour callbacks run canConnectTo and updateWire, which drop the
 * block as an item and remove it once its support is gone. The same facing sets the selection box,
 * the particle position and the metadata value. The static initializer builds sideProperty before
 * any instance exists, which the constructor needs for its default state.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RedstoneWireBlock3
		extends Block {
	private static final long secretKey;
	public static final EnumProperty sideProperty;
	
	/**
	 * The default state faces UP, meaning it rests on the block below until placement picks
	 * another facing.
	 */
	protected RedstoneWireBlock3() {
		super(Material.quotedModifier);
		setDefaultState(
				this.blockState.getBaseState().put(sideProperty, Direction.UP));
		setTickRandomly(((int) ((long) -174999525 ^ -174999526)) != 0);
		setCreativeTab(Category4.SECOND);
	}
	
	@Override
	public EnumBlockRenderType getRenderLayer() {
		return EnumBlockRenderType.CUTOUT;
	}
	
	@Override
	public void neighborChanged(World flags, BlockPos pos,
			Table table,
			Block block) {
		this.updateWire(flags, pos, table);
	}
	
	/**
	 * Runs canConnectTo first, which may already have removed the block. It then checks again the
	 * support behind the current facing and drops and removes the block if that support is
	 * missing.
	 */
	protected boolean updateWire(World flags,
			BlockPos pos, Table table) {
		long l = secretKey ^ (0x832f0094697aa690L ^ 0x832f366f69446beeL);
		// Both failing paths of canConnectTo return the same expression, so the return here is the
		// same whether or not the block was already removed there.
		if (!this.canConnectTo(flags, pos, table)) {
			return ((int) ((long) -355732398 ^ -355732397)) != 0;
		}
		Direction direction = (Direction) table
				.getValue(sideProperty);
		Direction.Axis connectionShape = direction.getConnectionShape();
		Direction direction2 = direction.getOpposite();
		// set when the block behind has lost its support
		int sd = (int) ((long) -496449511 ^ -496449511);
		// A horizontal facing needs a normal cube on the opposite side. A vertical facing needs
		// canConnectUp to accept the block on the opposite side, which for UP is the block below.
		if (connectionShape.isHorizontal()
				&& !flags.isNormalCube(pos.offsetByDirection(direction2),
						((int) ((long) 289519776 ^ 289519777)) != 0)) {
			sd = -317391167 ^ -317391168;
		} else if (connectionShape.isVertical()) {
			if (!this.canConnectUp(flags,
					pos.offsetByDirection(direction2))) {
				sd = 2076078732 ^ 2076078733;
			}
		}
		if (sd != 0) {
			dropBlockAsItem(flags, pos, table, (int) ((long) -260362152 ^ -260362152));
			flags.removeBlock(pos);
			return ((int) ((long) -794361093 ^ -794361094)) != 0;
		}
		return ((int) ((long) 2015918162 ^ 2015918162)) != 0;
	}
	
	@Override
	public boolean hasAnyConnection(World iBlockAccess,
			BlockPos pos) {
		long l = secretKey ^ (0x534b8ca71da33f10L ^ 0x534b9599ce88cf1dL);
		Iterator<Direction> iterator = sideProperty
				.getValues().iterator();
		do {
			if (!iterator.hasNext()) {
				return ((int) ((long) -1935564587 ^ -1935564587)) != 0;
			}
		} while (!this.canConnectSide(iBlockAccess, pos,
				iterator.next()));
		return ((int) ((long) -43223190 ^ -43223189)) != 0;
	}
	
	/**
	 * The early return applies only when the state belongs to this block and its facing is still
	 * supported. Otherwise, if the world still holds this block at pos, it is dropped as an item
	 * and removed.
	 */
	protected boolean canConnectTo(World flags,
			BlockPos pos, Table table) {
		long l = secretKey ^ (0x2095e6888c2bd84L ^ 0x2090208b45dab30L);
		if (table.getFactory() == this
				&& this.canConnectSide(flags, pos,
						(Direction) table.getValue(sideProperty))) {
			return ((int) ((long) -1433665390 ^ -1433665389)) != 0;
		}
		if (!(flags.getBlockState(pos)
				.getFactory() == this)) {
			return ((int) ((long) -660039445 ^ -660039445)) != 0;
		}
		this.dropBlockAsItem(flags, pos, table, (int) ((long) -863390155 ^ -863390155));
		flags.removeBlock(pos);
		return ((int) ((long) -660039445 ^ -660039445)) != 0;
	}
	
	/**
	 * The block below counts as support when its top is solid, or when it is a pane-type block,
	 * glass, stained glass or a cobblestone wall.
	 */
	private boolean canConnectUp(World flags, BlockPos pos) {
		if (World.hasSolidTop(flags, pos)) {
			return ((int) ((long) 2048030517 ^ 2048030516)) != 0;
		}
		Block block = flags.getBlockState(pos)
				.getFactory();
		return block instanceof PaneConnectBlock || block == Blocks.GLASS
				|| block == Blocks.COBBLESTONE_WALL
				|| block == Blocks.STAINED_GLASS
						? ((int) ((long) 1280576966 ^ 1280576967)) != 0
						: ((int) ((long) -1546706855 ^ -1546706855)) != 0;
	}
	
	/**
	 * facePos is the block the facing points away from, the one the block would be attached to.
	 * For example, an EAST facing checks the block to the west, and UP checks the block below.
	 */
	private boolean canConnectSide(World flags, BlockPos pos,
			Direction direction) {
		long l = secretKey ^ (0x4e51cac56b5785d7L ^ 0x4e51c968c0c48a4fL);
		BlockPos facePos = pos.offsetByDirection(direction.getOpposite());
		boolean downCanConnect = direction.getConnectionShape()
				.isHorizontal();
		if (downCanConnect && flags.isNormalCube(facePos,
				((int) ((long) 1825498416 ^ 1825498417)) != 0)) {
			return 1678414808 != 0;
		}
		if (direction.equals(Direction.UP)
				&& this.canConnectUp(flags, facePos)) {
			return 536848121 != 0;
		}
		return ((int) ((long) 966105838 ^ 966105838)) != 0;
	}
	
	@Override
	public Context getSelectedBox(World flags,
			BlockPos pos, Vector3 rayTraceResult1,
			Vector3 rayTraceResult2) {
		Direction direction = (Direction) flags
				.getBlockState(pos).getValue(sideProperty);
		float width = 0.15F;
		do {
			if (direction == Direction.EAST) {
				this.setBlockBounds(0.0F,
						0.2F, 0.5F - width, width * 2.0F,
						0.8F, 0.5F + width);
				break;
			}
			if (direction == Direction.WEST) {
				this.setBlockBounds(1.0F - width * 2.0F,
						0.2F, 0.5F - width, 1.0F,
						0.8F, 0.5F + width);
				break;
			}
			if (direction == Direction.SOUTH) {
				this.setBlockBounds(0.5F - width, 0.2F, 0.0F,
						0.5F + width, 0.8F, width * 2.0F);
				break;
			}
			if (direction == Direction.NORTH) {
				this.setBlockBounds(0.5F - width, 0.2F,
						1.0F - width * 2.0F, 0.5F + width,
						0.8F, 1.0F);
				break;
			}
			// Only non-horizontal facings reach this point, and they get a centred post 0.2 wide
			// and 0.6 tall.
			float f2 = 0.1F;
			this.setBlockBounds(0.5F - f2, 0.0F, 0.5F - f2, 0.5F + f2, 0.6F,
					0.5F + f2);
		} while (false);
		return super.getSelectedBox(flags, pos,
				rayTraceResult1, rayTraceResult2);
	}
	
	@Override
	public boolean isFullCube() {
		return ((int) ((long) 612751923 ^ 612751923)) != 0;
	}
	
	@Override
	public Table getConnectedState(World flags,
			BlockPos pos, Direction direction, float width, float height,
			float width2, int state,
			LivingEntity placer) {
		long l = secretKey ^ (0x5389f48e761d8a6eL ^ 0x5389f8d27f5c38bbL);
		if (this.canConnectSide(flags, pos, direction)) {
			return ((Table) this.getDefaultState())
					.put(sideProperty, direction);
		}
		for (Direction direction2 : Direction.Plane.HORIZONTAL) {
			if (!flags.isNormalCube(pos.offsetByDirection(direction2.getOpposite()),
					(((int) ((long) -807671243 ^ -807671244)) != 0))) {
				continue;
			}
			return ((Table) this.getDefaultState())
					.put(sideProperty, direction2);
		}
		return (Table) this.getDefaultState();
	}
	
	@Override
	public void onNeighborChange(World flags, BlockPos pos,
			Table table) {
		this.canConnectTo(flags, pos, table);
	}
	
	@Override
	public boolean canProvidePower() {
		return ((int) ((long) -1043967790 ^ -1043967790)) != 0;
	}
	
	@Override
	public void randomDisplayTick(World iBlockAccess,
			BlockPos pos,
			Table table, Random random) {
		long l = secretKey ^ (0x5bfe88cafb655901L ^ 0x5bfeb0f4026f82f7L);
		Direction direction = (Direction) table
				.getValue(sideProperty);
		double cx = pos.getX() + 0.5;
		double cy = pos.getY() + 0.7;
		double cz = pos.getZ() + 0.5;
		double a1 = 0.22D;
		double b1 = 0.27D;
		if (direction.getConnectionShape()
				.isHorizontal()) {
			Direction opposite = direction.getOpposite();
			iBlockAccess.spawnParticle(ParticleType.SMOKE_NORMAL,
					cx + b1 * opposite.getOffsetX(), cy + a1,
					cz + b1 * opposite.getOffsetZ(),
					0.0D, 0.0D, 0.0D,
					new int[(int) ((long) 2118947649 ^ 2118947649)]);
			iBlockAccess.spawnParticle(ParticleType.FLAME, cx + b1 * opposite.getOffsetX(),
					cy + a1, cz + b1 * opposite.getOffsetZ(), 0.0D, 0.0D, 0.0D,
					new int[(int) ((long) 1971626926 ^ 1971626926)]);
		} else {
			iBlockAccess.spawnParticle(ParticleType.SMOKE_NORMAL, cx, cy, cz, 0.0D, 0.0D, 0.0D,
					new int[(int) ((long) -1358572574 ^ -1358572574)]);
			iBlockAccess.spawnParticle(ParticleType.FLAME, cx, cy,
					cz, 0.0D, 0.0D, 0.0D,
					new int[(int) ((long) 1750358959 ^ 1750358959)]);
		}
	}
	
	@Override
	public BoundingBox createTileEntity(World flags,
			BlockPos pos, Table table) {
		// Returning null means no tile entity is created for this block.
		return null;
	}
	
	@Override
	public Table getStateFromMeta(int meta) {
		long l = secretKey ^ (0xf3b19b79a8fbe66bL ^ 0xf3b1e1b9d58bb5cdL);
		Table state = this.getDefaultState();
		switch (meta) {
			case 1: {
				state = state.put(sideProperty, Direction.EAST);
				break;
			}
			case 2: {
				state = state.put(sideProperty, Direction.WEST);
				break;
			}
			case 3: {
				state = state.put(sideProperty, Direction.SOUTH);
				break;
			}
			case 4: {
				state = state.put(sideProperty, Direction.NORTH);
				break;
			}
			default: {
				state = state.put(sideProperty, Direction.UP);
			}
		}
		return state;
	}
	
	@Override
	public int getMetaFromState(Table state) {
		int meta = (int) ((long) -1004697408 ^ -1004697408);
		int result;
		switch ((Direction) state
				.getValue(sideProperty)) {
			case EAST: {
				result = meta | ((int) ((long) 1077909486 ^ 1077909487));
				break;
			}
			case WEST: {
				result = meta | ((int) ((long) -1674055420 ^ -1674055418));
				break;
			}
			case SOUTH: {
				result = meta | ((int) ((long) -1099745781 ^ -1099745784));
				break;
			}
			case NORTH: {
				result = meta | ((int) ((long) 266525910 ^ 266525906));
				break;
			}
			default: {
				result = meta | ((int) ((long) -1550704499 ^ -1550704504));
			}
		}
		return result;
	}
	
	@Override
	protected BlockStateContainer createBlockState() {
		return new BlockStateContainer(this,
				new Property3[] {sideProperty});
	}
	
	/**
	 * Rebuilds characters from a byte array, taking one, two or three bytes per character
	 * depending on the masked value of the leading byte. A three-byte sequence too close to the
	 * end is skipped without writing a character. Only the first count characters form the
	 * returned string.
	 */
	private static String decodeString(byte[] s) {
		int count = (int) ((long) -1156431325 ^ -1156431325);
		char[] ac = new char[s.length];
		int idx = (int) ((long) 1844145749 ^ 1844145749);
		while (idx < ac.length) {
			int b0;
			if ((b0 = (int) ((long) -557211078 ^ -557210939)
					& s[idx]) < (int) ((long) -1928092262 ^ -1928092326)) {
				ac[count++] = (char) b0;
			} else if (b0 < (int) ((long) 232713925 ^ 232713765)) {
				ac[count++] = (char) ((char) (b0 & (int) ((long) -341064776 ^ -341064793))
						<< (int) ((long) -946769828 ^ -946769830)
						| (char) (s[++idx]
								& (int) ((long) 761430733 ^ 761430770)));
			} else {
				if (idx < ac.length - (int) ((long) -449779572 ^ -449779570)) {
					ac[count++] = (char) ((char) (b0 & (int) ((long) 236738546 ^ 236738557))
							<< (int) ((long) 416000611 ^ 416000623)
							| (char) (s[++idx]
									& (int) ((long) 584249673 ^ 584249718))
									<< (int) ((long) 1102565551 ^ 1102565545)
							| (char) (s[++idx]
									& (int) ((long) 475595986 ^ 475596013)));
				}
			}
			++idx;
		}
		return new String(ac, (int) ((long) -2052174531 ^ -2052174531),
				count);
	}
	
	static {
		// The key from Bootstrap3 builds a DES key, and the cipher output, passed through
		// decodeString and interned, becomes the property name. Any failure is rethrown unchecked,
		// so class initialization fails and secretKey is never assigned.
		long v0 = Bootstrap3.getBootstrapKey(
				0x16c8307cb49c00dbL ^ 0xe3d441f25da86f69L,
				0xa1878608d8c6853L ^ 0x793c3ed2d7c5238L,
				MethodHandles.lookup()
						.lookupClass())
				.scale(0x3c65cd71c8afc77aL ^ 0x3c65ebe7c0c7af7eL);
		try {
			long keyBits = v0 ^ (0xc7767b17b95840c7L ^ 0xc77677bdec575614L);
			Cipher cipher = Cipher
					.getInstance("DES/CBC/PKCS5Padding");
			byte[] keyBytes;
			(keyBytes = new byte[(int) ((long) -1527222333 ^ -1527222325)])[(int) ((long) 561533320
					^ 561533320)] = (byte) (keyBits >>> (int) ((long) 2049196757
							^ 2049196781));
			for (int index = (int) ((long) -779042093 ^ -779042094); index < (int) ((long) -151341085
					^ -151341077); ++index)
				keyBytes[index] = (byte) (keyBits << index
						* (int) ((long) -1039037791 ^ -1039037783) >>> (int) ((long) -1223597700
								^ -1223597756));
			cipher.init((int) ((long) 1062785339 ^ 1062785337),
					SecretKeyFactory
							.getInstance("DES")
							.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(
							new byte[(int) ((long) 1149992126 ^ 1149992118)]));
			byte[] v1 = cipher.doFinal("".getBytes("ISO-8859-1"));
			sideProperty = EnumProperty.create(decodeString(v1)
					.intern(), new RedstoneWireBlock3$1());
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
		secretKey = v0;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
