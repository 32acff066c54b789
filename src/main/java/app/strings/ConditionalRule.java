package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Block with a lit and an unlit variant that switches between them
 * depending on whether its position is powered.
 */
public class ConditionalRule extends Block {

	public ConditionalRule(boolean switchOn) {
		super(Material.tailModifier);
		// Lit or unlit is fixed per instance, so switching state means replacing the block with
		// the other variant.
		enabled = switchOn;
		if (enabled)
			setLightLevel(1.0F);
	}

	/**
	 * Switches to the unlit variant when lit and unpowered, or to the lit
	 * variant when unlit and powered
	 */
	@Override
	public void applyEffects(World jar, BlockPos pos, BlockState state) {
		// State changes happen only where the flag's remote field is false.
		if (!jar.isRemote)
			if (enabled) {
				if (!jar.isBlockPowered(pos)) {
					jar.setBlockState(pos, Blocks.conditionalRuleOff.getDefaultState(), 2);
				}
			} else if (jar.isBlockPowered(pos)) {
				jar.setBlockState(pos, Blocks.conditionalRuleOn.getDefaultState(), 2);
			}
	}

	/**
	 * Switches a lit block that is no longer powered to the unlit variant
	 */
	@Override
	public void tryApply(World jar, BlockPos pos, BlockState state, Random rand) {
		if (!jar.isRemote)
			if (enabled) {
				if (!jar.isBlockPowered(pos)) {
					jar.setBlockState(pos, Blocks.conditionalRuleOff.getDefaultState(), 2);
				}
			}
	}

	// ///////////// Item drop

	@Override
	public Item sampleValue(BlockState state, Random rand, int meta) {
		// Every drop and picked item is the unlit variant, so the lit variant never appears as an
		// item.
		return Item.fromBlock(Blocks.conditionalRuleOff);
	}

	@Override
	protected ItemStack createSettings(BlockState state) {
		return new ItemStack(Blocks.conditionalRuleOff);
	}

	@Override
	public Item createOutcome(World jar, BlockPos pos) {
		return Item.fromBlock(Blocks.conditionalRuleOff);
	}

	/**
	 * Schedules an update when a lit block loses power, or switches an unlit
	 * block to the lit variant when it becomes powered
	 */
	@Override
	public void applyChained(World jar, BlockPos pos, BlockState state, Block block) {

		if (!jar.isRemote)
			if (enabled) {
				if (!jar.isBlockPowered(pos)) {
					// A lit block that loses power is not switched off here. The update is only
					// scheduled, and tryApply checks power again when it runs, so a block that is
					// powered again by then stays lit.
					jar.scheduleUpdate(pos, this, 4);
				}
			} else if (jar.isBlockPowered(pos)) {
				jar.setBlockState(pos, Blocks.conditionalRuleOn.getDefaultState(), 2);
			}

	}

	private final boolean enabled;

	private static final long cipherSeed = Bootstrap3.forClass(0x83bafca030243ebbL ^ 0xa95ef7bbeaeeca90L,
			0x693201bbc041a110L ^ 0x33bed4d87eac6f5eL, MethodHandles.lookup().lookupClass())
			.longKey(0x42b81295cd71ac70L ^ 0x42b8f1dc4d07e172L);
}
