/*
 * A thin, see-through block that drops nothing and has no collision volume. On the server it sends
 * a colliding entity to dimension 1 unless a riding link stops it. Drops and opacity are fixed
 * overrides. The collision handler and isReplaceable carry conditions, and both throw
 * NullPointerException at guarded points while the static checksDisabled flag is set.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class CarpetBlock extends PlantBlockBase {

	@Override
	public boolean isOpaque() {
		return false;
	}

	@Override
	public TileEntity createSlot(World flags, int meta) {
		// Each call hands back a new Defaults tile entity.
		return new Defaults();
	}

	@Override
	public void onEntityCollided(World world, BlockPos blocks, Table blockState, Entity2 entity) {
		long key = seedKey ^ 0x65a41e2bfd11L;
		int marker = Flags.flowMarker();
		Entity2 linked = entity.ridingEntity;
		// the passenger is only looked at while the marker is set
		if (marker != 0) {
			if (linked != null) {
				return;
			}
			// While checksDisabled is true, each of these guards throws a NullPointerException,
			// which aborts the collision before the teleport.
			if (checksDisabled) {
				throw null;
			}
			linked = entity.riddenByEntity;
			if (checksDisabled) {
				throw null;
			}
		}
		// Client worlds return here, so only the server moves the entity. With the marker clear
		// only ridingEntity is checked; with it set, a non-null ridingEntity has already returned
		// above and riddenByEntity is checked here.
		if (linked != null || world.isRemote) {
			return;
		}
		if (checksDisabled) {
			throw null;
		}
		entity.travelToDimension(1);
		if (checksDisabled) {
			throw null;
		}
	}

	@Override
	public int quantityDropped(Random random) {
		// Zero items and a null drop item mean breaking the block yields nothing.
		return 0;
	}

	@Override
	public Item getItemDrop(World world, BlockPos blocks) {
		return null;
	}

	/**
	 * Nothing is added to the list, so the block contributes no collision boxes.
	 */
	@Override
	public void addCollisionBoxes(World world, BlockPos blocks, Table blockState, BoundingBox axisAlignedBB, List list, Entity2 entity) {
	}

	@Override
	public boolean isOpaqueCube() {
		// (1 ^ 1) is 0, and 0 AND anything is 0, so this returns false.
		return ((1L ^ 1L) & (-1L ^ 1L)) != 0L;
	}

	@Override
	public void setBlockBoundsForItemRender(WorldAccess iblockaccess, BlockPos blocks) {
		// The item-render box is full width and depth but 0.0625, one sixteenth of a block, tall.
		this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.0625F, 1.0F);
	}

	/**
	 * Hardness is 1.0 whatever material is passed in.
	 */
	protected CarpetBlock(Modifier material) {
		super(material);
		this.setHardness(1.0F);
	}

	@Override
	public Category2 getRenderType(Table blockState) {
		return Category2.color34;
	}

	@Override
	public void randomDisplayTick(World world, BlockPos blocks, Table blockState, Random random) {
		double x = blocks.getX() + random.nextFloat();
		// Particles appear at a random x and z inside the block, 0.8 above its base, with zero
		// speed.
		double y = blocks.getY() + 0.8F;
		double z = blocks.getZ() + random.nextFloat();
		double speedX = 0.0D;
		double speedY = 0.0D;
		double speedZ = 0.0D;
		world.spawnParticle(ParticleType.FLAKE, x, y, z, speedX, speedY, speedZ, new int[0]);
	}

	@Override
	public boolean isReplaceable(WorldAccess world, BlockPos blocks, Direction facing) {
		long key = seedKey ^ 0x78a6afe73185L;
		try {
			// Only the DOWN face defers to the superclass; every other facing reports not
			// replaceable.
			if (facing == Direction.DOWN) {
				boolean result = super.isReplaceable(world, blocks, facing);
				if (checksDisabled) {
					throw null;
				}
				return result;
			}
		} catch (PayloadException ex) {
			// unwrap returns its argument, so the PayloadException is rethrown unchanged.
			throw unwrap(ex);
		}
		return false;
	}
	private static final long seedKey = Bootstrap3.deriveSeed(0xd5b426a89ca82b42L, 0x671214d7d91900e4L, MethodHandles.lookup().lookupClass())
			.scale(0xa27bd2ca27b4L);
	
	private static PayloadException unwrap(PayloadException ex) {
		return ex;
	}
	/**
	 * Public and static, so any code can set it; while true, each guarded point in this class
	 * throws NullPointerException.
	 */
	public static boolean checksDisabled;
}
