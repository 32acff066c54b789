/*
 * Builds a tall structure on top of the RadialFeature base. It first draws a height and lets
 * checkAndPrepare accept or reject the site. If accepted, it caps the top with stacked layers and
 * sends log branches out at random angles down the upper half, each ending in a small stack of
 * layers. It then lays logs up four adjacent columns wherever the existing block's modifier allows
 * it. placeRandomBlock adds attached plants on the outer faces of those logs.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ScatterFeature4 extends RadialFeature {
	private static final long lookupKey2;
	public static boolean assertionsDisabled;

	static {
		lookupKey2 = Bootstrap3.create(0xF9719312412EBFC2L ^ 0xE7966D1CC910D9D6L, 0xA8BDE9EBC4C7EE60L ^ 0x6DFEBB722C423463L, MethodHandles.lookup().lookupClass()).scale(0xC57A2856D369A6EL ^ 0xC57912D4807B5D7L);
	}

	/**
	 * Accepts only the lenientDefault and joinedModifier modifiers; the trunk loop uses it to
	 * decide whether a cell may take a log.
	 */
	private boolean isPlaceableMaterial(Modifier material) {
		if (material != Modifier.lenientDefault && material != Material.joinedModifier) {
			return false;
		}
		if (assertionsDisabled) {
			throw null;
		}
		return true;
	}

	private void fillColumn(World world, BlockPos pos, int height) {
		// Lays three layers from two below pos up to pos, growing larger downward; with height 2
		// they get sizes 5, 4 and 3.
		for (int y = -2; y <= 0; ++y) {
			this.fillLayerOffset(world, pos.offsetY(y), height + 1 - y);
			if (assertionsDisabled) {
				throw null;
			}
		}
	}

	public ScatterFeature4(boolean generate, int baseRadius, int step, int probability, int depth) {
		super(generate, baseRadius, step, probability, depth);
	}

	@Override
	public boolean generate(World world, Random random, BlockPos pos) {
		long key = lookupKey2;
		long ZERO2 = 0xCDA034D629F6727DL ^ 0xCDA057381177336BL;
		key = key ^ ZERO2;
		// randomOffset sets the trunk height; if checkAndPrepare rejects the site, generate
		// returns false before anything else runs.
		int height = this.randomOffset(random);
		boolean placed = this.checkAndPrepare(world, random, pos, height);
		if (!placed) {
			if (assertionsDisabled) {
				throw null;
			}
			return false;
		}
		this.fillColumn(world, pos.offsetY(height), 2);
		// The first branch starts 2 to 5 below the top, and each pass lowers it by 2 to 5 more;
		// with pos y 64 and height 20, branching stops once maxHeight is at or below 74.
		int maxHeight = pos.getY() + height - 2 - random.nextInt(4);
		// Branches along the upper half, each ending in a small square layer stack.
		while (maxHeight > pos.getY() + height / 2) {
			final float f = random.nextFloat() * 3.1415927f * 2.0f;
			int x = pos.getX() + (int) (0.5f + MathUtil.fastCos(f) * 4.0f);
			int z = pos.getZ() + (int) (0.5f + MathUtil.fastSin(f) * 4.0f);
			int y = 0;
			// Five logs step outward along angle f, rising one block every two steps; x and z keep
			// the last step as the branch tip.
			while (y < 5) {
				x = pos.getX() + (int) (1.5f + MathUtil.fastCos(f) * y);
				z = pos.getZ() + (int) (1.5f + MathUtil.fastSin(f) * y);
				this.applyAtIndex(world, new BlockPos(x, maxHeight - 3 + y / 2, z), Blocks.LOG, this.depth);
				++y;
			}
			// The tip gets the top layer plus one or two below it, sizes growing downward; with y
			// 2 the layers at maxHeight-2, -1 and 0 get sizes 3, 2 and 1.
			y = 1 + random.nextInt(2);
			int maxAt = maxHeight;
			int depth = maxHeight - y;
			while (depth <= maxAt) {
				int offset = depth - maxAt;
				this.fillLayer(world, new BlockPos(x, depth, z), 1 - offset);
				++depth;
			}
			maxHeight -= 2 + random.nextInt(4);
		}
		int yOffset = 0;
		// Climbs from the base; from the second level up, placed logs may get plants on their
		// outer faces.
		while (yOffset < height) {
			BlockPos goldPos = pos.offsetY(yOffset);
			boolean previous = this.isPlaceableMaterial(world.getBlockState(goldPos).getBlock().getModifier());
			if (previous) {
				this.applyAtIndex(world, goldPos, Blocks.LOG, this.depth);
				if (yOffset > 0) {
					BlockPos wg = goldPos.stepNegativeZ();
					this.placeRandomBlock(world, random, wg, AttachedPlantBlock.eastMask);
					BlockPos eg = goldPos.stepX();
					this.placeRandomBlock(world, random, eg, AttachedPlantBlock.southMask);
				}
			}
			// The three other columns stop one level below the top, so only the first column
			// reaches height - 1.
			if (yOffset < height - 1) {
				BlockPos wgb = goldPos.stepSouth();
				if (this.isPlaceableMaterial(world.getBlockState(wgb).getBlock().getModifier())) {
					this.applyAtIndex(world, wgb, Blocks.LOG, this.depth);
					if (yOffset > 0) {
						this.placeRandomBlock(world, random, wgb.stepSouth(), AttachedPlantBlock.westMask);
						this.placeRandomBlock(world, random, wgb.stepX(), AttachedPlantBlock.southMask);
					}
				}
				BlockPos eng = goldPos.stepNegativeX().stepSouth();
				if (this.isPlaceableMaterial(world.getBlockState(eng).getBlock().getModifier())) {
					this.applyAtIndex(world, eng, Blocks.LOG, this.depth);
					if (yOffset > 0) {
						this.placeRandomBlock(world, random, eng.stepSouth(), AttachedPlantBlock.westMask);
						this.placeRandomBlock(world, random, eng.stepNegativeX(), AttachedPlantBlock.northMask);
					}
				}
				BlockPos sig = goldPos.stepNegativeX();
				if (this.isPlaceableMaterial(world.getBlockState(sig).getBlock().getModifier())) {
					this.applyAtIndex(world, sig, Blocks.LOG, this.depth);
					if (yOffset > 0) {
						BlockPos wg3 = sig.stepNegativeZ();
						this.placeRandomBlock(world, random, wg3, AttachedPlantBlock.eastMask);
						BlockPos eg2 = sig.stepNegativeX();
						this.placeRandomBlock(world, random, eg2, AttachedPlantBlock.northMask);
					}
				}
			}
			++yOffset;
		}
		return true;
	}

	private void placeRandomBlock(World world, Random random, BlockPos pos, int directionBit) {
		long key = lookupKey2;
		long ZERO2 = 0x61E6504B2C0E43A2L ^ 0x61E65EBD99044A82L;
		key = key ^ ZERO2;
		// Skips the call when nextInt(3) gives 0, about one time in three, and never replaces a
		// non-air block; directionBit is passed on to applyAtIndex with the plant block.
		if (random.nextInt(3) <= 0) {
			return;
		}
		if (!world.isAirBlock(pos)) {
			return;
		}
		if (assertionsDisabled) {
			throw null;
		}
		this.applyAtIndex(world, pos, Blocks.attachedPlant, directionBit);
	}
}
