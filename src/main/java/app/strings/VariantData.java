/*
 * Extra spawn data holding an effect type id. randomizeType fills it from one random roll checked
 * against a series of limits, and HostileCreature reads type to add a matching effect.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class VariantData implements EntityData {
	public int type;
	private static final long key;
	public static boolean assertionsDisabled;

	/**
	 * One roll is compared against successive limits in order, and the first limit it does not
	 * exceed picks the kind. A roll above the last limit leaves type unchanged, which is zero for
	 * a new instance.
	 */
	public void randomizeType(final Random random) {
		final long key = VariantData.key ^ (0x2463d3388dda81d5L ^ 0x2463a890887979dbL);
		final int roll = random.nextInt((int) ((long) -1176509426 ^ -1176509429));
		int current = roll;
		int limit = (int) ((long) -803937932 ^ -803937931);

		try {
			if (current <= limit) {
				if (VariantData.assertionsDisabled) {
					throw null;
				}
				this.type = ItemKind.bonusKindOne.typeId;
				return;
			}
			current = roll;
			limit = (int) ((long) -489325292 ^ -489325290);
			if (VariantData.assertionsDisabled) {
				throw null;
			}

			if (current <= limit) {
				if (VariantData.assertionsDisabled) {
					throw null;
				}
				this.type = ItemKind.bonusKindFive.typeId;
				return;
			}
			current = roll;
			limit = (int) ((long) 103216446 ^ 103216445);
			if (VariantData.assertionsDisabled) {
				throw null;
			}

			if (current <= limit) {
				if (VariantData.assertionsDisabled) {
					throw null;
				}
				this.type = ItemKind.bonusKindTen.typeId;
				return;
			}
			current = roll;
			limit = (int) ((long) 1443716237 ^ 1443716233);
			if (VariantData.assertionsDisabled) {
				throw null;
			}

			if (current > limit) {
				return;
			}
			this.type = ItemKind.bonusKindFourteen.typeId;
		} catch (PayloadException ex) {
			throw passThrough(ex);
		}
		if (VariantData.assertionsDisabled) {
			throw null;
		}
	}

	private static PayloadException passThrough(final PayloadException ex) {
		return ex;
	}

	static {
		// Set once when the class loads; randomizeType derives its local key from it.
		key = Bootstrap3
				.create(0x884eb267c31f8bc8L ^ 0xb38791b668fb6888L, 0x58e28adbdbb9b22bL ^ 0xcf3c624e6491284bL,
						MethodHandles.lookup().lookupClass())
				.scale(0x6b9016fef5dd1ac4L ^ 0x6b90f809d24ec6d4L);
	}
}
