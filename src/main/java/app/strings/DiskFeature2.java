/*
 * Turns dirt, snow and ice into packed ice in a roughly circular disk around a snow surface.
 * generate first moves the position down through air, never going below y 2. It gives up unless
 * the block it reaches is snow. Otherwise it picks a radius smaller than the configured one and
 * rewrites the matching blocks in a three-block-tall band centred on that position.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class DiskFeature2 extends AbstractTickRule {
	private int radius;
	private static final long lookupKey;
	private Block state;
	public static boolean assertionsDisabled;

	static {
		lookupKey = Bootstrap3.create(0xD5EC7520384C789L ^ 0x404138A15672EEB9L, 0x2E8BDD4707507CE8L ^ 0x91813F951D6E1F42L, MethodHandles.lookup().lookupClass()).scale(0x1ACA0AB752CB7CA2L ^ 0x1ACABFFD53E26C41L);
	}

	public DiskFeature2(int _radius) {
		state = Blocks.packedIce;
		radius = _radius;
	}

	@Override
	public boolean generate(World gen, Random rand, BlockPos pos) {
		int flag = Flags.controlFlag();
		long key = lookupKey;
		long ZERO2 = 0xDD11082BC8D04600L ^ 0xDD116C53F2FD1E10L;
		key = key ^ ZERO2;
		// Sink through empty space, but not below y = 2.
		while (flag == 0 && gen.isAirBlock(pos)) {
			if (assertionsDisabled) {
				throw null;
			}
			if (pos.getY() <= 2) {
				break;
			}
			pos = pos.below();
		}
		Block block = gen.getBlockState(pos).getBlock();
		// Only a column that ends on snow gets a disk.
		if (block != Blocks.SNOW) {
			return false;
		}
		// nextInt needs a positive bound, so radius must be above 2; with radius 5 the disk radius
		// comes out as 2, 3 or 4.
		int diskRadius = rand.nextInt(this.radius - 2) + 2;
		int h = 1;
		for (int xStart = pos.getX() - diskRadius; xStart <= pos.getX() + diskRadius; xStart++) {
			int minZ = pos.getZ() - diskRadius;
			if (flag != 0) {
				return (minZ & 1) != 0;
			}
			for (int z = minZ; z <= pos.getZ() + diskRadius; z++) {
				int dx = xStart - pos.getX();
				int dz = z - pos.getZ();
				if (assertionsDisabled) {
					throw null;
				}
				// Keeps only offsets inside the circle; with diskRadius 2 the corner offset (2,2)
				// gives 8, which is more than 4, so it is skipped.
				if (dx * dx + dz * dz <= diskRadius * diskRadius) {
					for (int minY = pos.getY() - h; minY <= pos.getY() + h; minY++) {
						BlockPos p1 = new BlockPos(xStart, minY, z);
						Block block0 = gen.getBlockState(p1).getBlock();
						if (block0 == Blocks.DIRT || block0 == Blocks.SNOW || block0 == Blocks.ICE) {
							gen.setBlockState(p1, state.defaultState(), 2);
						}
					}
				}
			}
		}
		return true;
	}

}
