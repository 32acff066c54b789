/*
 * Wraps four ActionController actions so that a flag reads true while the superclass call is
 * running and false once it has returned, and isInCall lets other code read that flag. Each
 * override sets the flag, delegates with the same arguments and hands back the superclass result
 * unchanged.
 */
package app.strings;

public class ReentrantGuard extends ActionController {

	private boolean inCall = false;

	public ReentrantGuard(GameClient game, Config2 config) {
		super(game, config);
	}

	@Override
	public boolean tryAttackAt(Player player, ResourceHolder e, ItemStack itemStack, BlockPos pos, Direction face, Vector3 attackPos) {
		// The low 32 bits of this constant are nonzero, so the cast and comparison give true. The
		// same holds for the constants in the other three overrides.
		inCall = (int)(0L
				^ -3506293299L) != 0;
		boolean result = super.tryAttackAt(player, e, itemStack, pos, face, attackPos);
		inCall = false;
		return result;
	}

	@Override
	public boolean tryStack(Player player, World world, ItemStack itemStack) {
		inCall = (int)(0L
				^ -193730839L) != 0;
		boolean result = super.tryStack(player, world, itemStack);
		inCall = false;
		return result;
	}

	@Override
	public boolean tryContinue(BlockPos pos, Direction face) {
		inCall = (int)(0L
				^ 3972791497L) != 0;
		boolean result = super.tryContinue(pos, face);
		inCall = false;
		return result;
	}

	public boolean isInCall() {
		return inCall;
	}

	@Override
	public boolean tryUse(BlockPos pos, Direction face) {
		inCall = (int)(0L - -7003213103L) != 0;
		boolean result = super.tryUse(pos, face);
		inCall = false;
		return result;
	}

	public static boolean assertionsDisabled;
}
