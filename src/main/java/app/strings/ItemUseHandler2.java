/*
 * An item with sixteen variants chosen by stack metadata and named after BlockTypes.byId of it. On
 * a block, the FERTILIZER variant runs tryUseItem on a RandomTickListener block and the PLANTABLE
 * variant puts a CROP beside a HOST LOG, while on an Animal any variant recolours it.
 * spawnParticles draws growth particles over a block.
 */
package app.strings;

import java.util.List;

public class ItemUseHandler2 extends Item {
	// One RGB colour value per variant.
	public static final int[] COLORS = new int[] { 1973019, 11743532, 3887386, 5320730, 2437522, 8073150, 2651799,
			11250603, 4408131, 14188952, 4312372, 14602026, 6719955, 12801229, 15435844, 15790320 };

	public ItemUseHandler2() {
		this.setEnabled(true);
		this.setLevel(0);
		this.setOwner(Category4.FOURTH);
	}

	@Override
	public String getRawName(ItemStack itemstack) {
		int i = itemstack.getMetadata();
		return super.getDescription() + "." + BlockTypes.byId(i).getName();
	}

	@Override
	public void addItems(Item item, Category4 creativetabs, List list) {
		for (int j = 0; j < 16; ++j) {
			list.add(new ItemStack(item, 1, j));
		}
	}

	@Override
	public boolean onInteract(ItemStack itemstack, Player entityplayer, World world, BlockPos blockposition,
			Direction enumfacing, float f, float f1, float f2) {

		Table Table;

		// The player must be allowed to edit the block in front of the clicked face; otherwise
		// neither effect happens and the result is false.
		if (!entityplayer.canEdit(blockposition.offsetByDirection(enumfacing), enumfacing, itemstack)) {
			return false;
		}

		int meta = itemstack.getMetadata();

		BitMasks type = BlockTypes.byId(meta);

		if (type == BlockTypes.FERTILIZER) {
			// If tryUseItem fails, the PLANTABLE check below cannot match this type, so the result
			// is false.
			if (tryUseItem(itemstack, world, blockposition)) {
				// On the client tryUseItem returns true without changing anything, so the event is
				// played only from the server.
				if (!world.isRemote) {
					world.playEvent(2005, blockposition, 0);
				}

				return true;
			}
		}

		if (type == BlockTypes.PLANTABLE) {
			Table = world.getBlockState(blockposition);
			Block block = Table.getBlock();

			if (block == Blocks.LOG
					&& Table.getValue(PlantBlock.variantProperty) == BlockStates.HOST) {

				// Only the four side faces of the log take a crop; the top and bottom give false.
				if (enumfacing == Direction.DOWN) {
					return false;
				}

				if (enumfacing == Direction.UP) {
					return false;
				}

				BlockPos target = blockposition.offsetByDirection(enumfacing);

				// An occupied target still returns true, without placing a crop or using an item.
				if (world.isAirBlock(target)) {
					Table = Blocks.CROP.getStateForPlacement(world, target, enumfacing, f, f1,
							f2, 0, entityplayer);
					world.setBlockState(target, Table, 2);

					if (!entityplayer.abilities.creative) {
						--itemstack.count;
					}
				}

				return true;
			}
		}

		return false;
	}

	public static boolean tryUseItem(ItemStack itemstack, World world,
			BlockPos blockposition) {
		Table state = world.getBlockState(blockposition);

		if (state.getBlock() instanceof RandomTickListener) {
			RandomTickListener seed = (RandomTickListener) state.getBlock();

			if (seed.canApply(world, blockposition, state, world.isRemote)) {

				// The client only reports success; the server runs the growth when tickRandomCheck
				// allows it and takes the item either way.
				if (world.isRemote)
					return true;

				if (seed.tickRandomCheck(world, world.random, blockposition, state)) {
					seed.tickRandom(world, world.random, blockposition,
							state);
				}

				--itemstack.count;
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean canDrop(ItemStack itemstack,
			Player entityplayer, LivingEntity entityliving) {
		// Every animal gives true, but one that is flagged or already of this variant takes no
		// item; any other is set to the variant and uses one.
		if (entityliving instanceof Animal) {
			Animal entity = (Animal) entityliving;
			BitMasks type = BlockTypes.byId(itemstack.getMetadata());

			if (entity.isFlagSet())
				return true;

			if (entity.getVariant() == type)
				return true;

			entity.setColor(type);
			--itemstack.count;
			return true;
		} else {
			return false;
		}
	}

	public static void spawnParticles(World world,
			BlockPos blockposition, int i) {
		// An amount of 0 means 15 particles.
		if (i == 0)
			i = 15;

		Block block = world.getBlockState(blockposition)
				.getBlock();

		if (block.getMaterial() != Modifier.lenientDefault) {
			block.updateBounds(world, blockposition);

			for (int k = 0; k < i; ++k) {
				// Each particle gets a small Gaussian speed per axis and a random spot across the
				// block's x and z and up to its getMaxY.
				double d = random.nextGaussian() * 0.02D;
				double d1 = random.nextGaussian() * 0.02D;
				double d2 = random.nextGaussian() * 0.02D;
				world.spawnParticle(ParticleType.GROWTH,
						blockposition.getX()
								+ random
										.nextFloat(),
						blockposition.getY()
								+ random.nextFloat()
										* block.getMaxY(),
						blockposition.getZ()
								+ random
										.nextFloat(),
						d, d1, d2, new int[0]);
			}
		}
	}
}
