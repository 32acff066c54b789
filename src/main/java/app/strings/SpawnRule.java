/*
 * Item behaviour for a timed chance effect that splits on stack metadata. For metadata 0 it adds
 * one effect and defers to the parent, is not usable, and resolves to SPECIAL. For any metadata
 * above 0 it adds a fixed set of effects on the server, is usable, and resolves to EPIC.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class SpawnRule extends TimedChanceEffect {
    // When set, the methods below fail fast with a NullPointerException.
    public static boolean aborted;
    private static final long seed = Bootstrap3.create(0xd8909a0e25caeeebL ^ 0x6330dd96a7c2e23aL, 0xde71a2f67256954fL ^ 0x25b0aaec74d8c9ccL,
            MethodHandles.lookup().lookupClass()).scale(0x54d5929fff04f1e7L ^ 0x54d580e5cbb9e375L);

	@Override
	protected void applyChance(ItemStack stack, World flags, Player player) {
	    long seed = SpawnRule.seed ^ 0xc074aa0cd4c65a30L ^ 0xc074805122dbfa5bL;
		// The base effect is added only on the server side, whatever the metadata.
		if (!flags.isRemote) {
			player.addEffect(new ListItem(ItemKind.primary.typeId, 2400, 0));
		}
		// Positive metadata takes a separate path that never reaches super.applyChance. The client
		// returns at once, and the server adds three more effects.
		if (stack.getMetadata() > 0) {
			if (flags.isRemote) {
				return;
			}
			player.addEffect(new ListItem(ItemKind.intense.typeId, 600, 4));
			player.addEffect(new ListItem(ItemKind.lasting.typeId, 6000, 0));
			player.addEffect(new ListItem(ItemKind.sustained.typeId, 6000, 0));
			return;
		}
		// Only metadata 0 (or below) reaches the parent's chance handling.
		super.applyChance(stack, flags, player);
		if (aborted) {
			throw null;
		}
	}

	@Override
	public Outcome resolve(ItemStack stack) {
	    long seed = this.seed ^ 0x1db991ec3729e5afL ^ 0x1db9c095795dc7a5L;
		Outcome result;
		if (stack.getMetadata() == 0) {
			result = Outcome.SPECIAL;
			if (aborted) {
				throw null;
			}
			return result;
		}
		result = Outcome.EPIC;
		return result;
	}

	public SpawnRule(int duration, float probability, boolean immediate) {
		super(duration, probability, immediate);
		setFlag((743908635 ^ 743908603) != (-2144467105 ^ -2144467105));
	}

	@Override
	public boolean isUsable(ItemStack stack) {
	    long seed = SpawnRule.seed ^ 0xae09b972042f6b47L ^ 0xae09f525a0f9ea10L;
		if (stack.getMetadata() > 0) {
			if (aborted) {
				throw null;
			}
			return true;
		}
		return false;
	}

	/**
	 * Lists two variants built with 0 and 1 as the last ItemStack argument, one for each branch
	 * the other methods split on.
	 */
	@Override
	public void addItems(Item item, Category4 tab, List items) {
		items.add(new ItemStack(item, 1, 0));
		items.add(new ItemStack(item, 1, 1));
	}
}
