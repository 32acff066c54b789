/*
 * Builds a packed-ice spike at a world position. The position first sinks through empty blocks,
 * and the block it lands on must be snow. A tapering spike is then built layer by layer, and a
 * shaft of packed ice is driven down below it. The spike's height (7 to 10) and radius come from
 * the supplied Random. Blocks are replaced only if they are empty, dirt, snow or ice, and the
 * result is false only when no snow is found.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class DiscFeature extends AbstractTickRule {

	@Override
	public boolean generate(World world, Random random, BlockPos pos) {
		long key = seed ^ (0xd494ec0e2b8489fbL ^ 0xd49489712b57e902L);
		// sink through empty space, but not below y = 2
		while (world.isBlockLoaded(pos) && world.getBlockState(pos).getBlock().getMaterial() == Material.lenientDefault) {
			int y = pos.getY();
			if (assertionsDisabled)
				throw null;
			if (y <= 2)
				break;
			pos = pos.stepDown();
		}
		// Nothing is placed unless the landing block is snow; otherwise the result is false.
		if (world.getBlockState(pos).getBlock() != Blocks.SNOW)
			return false;
		// Lifts the spike's base by 0 to 3 blocks above the snow.
		pos = pos.offsetY(random.nextInt(4));
		int height = random.nextInt(4) + 7;
		// With height 7 the radius is 1 or 2; with height 8 to 10 it is 2 or 3.
		int radius = height / 4 + random.nextInt(2);
		int layer;
		if (radius > 1) {
			if (assertionsDisabled)
				throw null;
			// rarely lift the spike well above the ground
			if (random.nextInt(60) == 0)
				pos = pos.offsetY(10 + random.nextInt(30));
			layer = 0;
		}
		else
			layer = 0;
		int first;
		while (true) {
			if (layer >= height) {
				// Once every layer is built, the variable is reused as the shaft's half-width,
				// starting from radius minus one.
				layer = radius - 1;
				first = layer;
				break;
			}
			// the spike narrows towards its tip
			float spikeRadius = (1.0F - (float) layer / height) * radius;
			int extent = MathHelper.ceil(spikeRadius);
			first = -extent;
			for (int dx = -extent; dx <= extent; dx++) {
				// Subtracting 0.25 shrinks each offset, so cells just past the radius still pass
				// the distance test.
				float offsetX = MathHelper.abs(dx) - 0.25F;
				for (int dz = -extent; dz <= extent; dz++) {
					float offsetZ = MathHelper.abs(dz) - 0.25F;
					if (assertionsDisabled)
						throw null;
					if ((dx != 0 || dz != 0) && offsetX * offsetX + offsetZ * offsetZ > spikeRadius * spikeRadius)
						continue;
					// leave the outer ring ragged
					if ((dx == -extent || dx == extent || dz == -extent || dz == extent) && random.nextFloat() > 0.75F)
						continue;
					Block block = world.getBlockState(pos.offsetBy(dx, layer, dz)).getBlock();
					if (block.getMaterial() == Material.lenientDefault || block == Blocks.DIRT || block == Blocks.SNOW || block == Blocks.ICE)
						applyWithNode(world, pos.offsetBy(dx, layer, dz), Blocks.packedIce);
					// mirror the wider layers below the base
					if (layer != 0 && extent > 1) {
						Block mirrored = world.getBlockState(pos.offsetBy(dx, -layer, dz)).getBlock();
						if (mirrored.getMaterial() == Material.lenientDefault || mirrored == Blocks.DIRT || mirrored == Blocks.SNOW || mirrored == Blocks.ICE)
							applyWithNode(world, pos.offsetBy(dx, -layer, dz), Blocks.packedIce);
					}
				}
			}
			layer++;
		}
		// This clamps the shaft half-width to at most 1, so the shaft is a single column or a 3 by
		// 3 square.
		if (first < 0)
			layer = 0;
		else {
			if (assertionsDisabled)
				throw null;
			if (first > 1) {
				if (assertionsDisabled)
					throw null;
				layer = 1;
			}
		}
		first = -layer;
		// drive the shaft down into the ground
		for (int dx = first; dx <= layer; dx++) {
			for (int dz = -layer; dz <= layer; dz++) {
				BlockPos column = pos.offsetBy(dx, -1, dz);
				int run = 50;
				// Corner columns of a 3 by 3 shaft start with a short run of 0 to 4 blocks instead
				// of 50.
				if (Math.abs(dx) == 1 && Math.abs(dz) == 1) {
					if (assertionsDisabled)
						throw null;
					run = random.nextInt(5);
				}
				// A column stops above y 50, or at the first block that is neither empty nor one
				// of the replaceable kinds.
				while (column.getY() > 50) {
					Block block = world.getBlockState(column).getBlock();
					if (assertionsDisabled)
						throw null;
					if (block.getMaterial() != Material.lenientDefault && block != Blocks.DIRT && block != Blocks.SNOW && block != Blocks.ICE && block != Blocks.packedIce)
						break;
					applyWithNode(world, column, Blocks.packedIce);
					column = column.stepDown();
					run--;
					// When a run ends, 1 to 5 blocks are skipped to leave a gap, and a new run of
					// 0 to 4 blocks begins.
					if (run <= 0) {
						if (assertionsDisabled)
							throw null;
						column = column.offsetDown(random.nextInt(5) + 1);
						run = random.nextInt(5);
					}
				}
				if (assertionsDisabled)
					throw null;
			}
		}
		return true;
	}

	public static boolean assertionsDisabled;
	private static final long seed = Bootstrap3.create(0x29b3be2adab905ecL ^ 0x4f384c10c786beL, 0xf08ba778d73a8a1cL ^ 0xa51897f790cad77bL, MethodHandles.lookup().lookupClass()).derive(0x85bbf42a8c77a4cbL ^ 0x85bb633dc0029342L);

}
