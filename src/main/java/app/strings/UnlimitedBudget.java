/*
 * Budget whose charge ignores every amount and never throws.
 */
package app.strings;

final class UnlimitedBudget extends Budget {

	public static boolean assertionsDisabled;

	@Override
	public void charge(long value) {}

	UnlimitedBudget(long limit) {
		super(limit);
	}
}
