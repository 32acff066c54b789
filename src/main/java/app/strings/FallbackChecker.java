/*
 * Places the PLACEABLE block when the item is used. The target is the clicked position if its
 * block is replaceable, otherwise the neighbour on the clicked face. Placement then needs edit
 * permission, a passing canPlace check and a solid neighbour before one item is used up.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FallbackChecker extends Item {

	private static final long key115 = Bootstrap3.create(0x06F1B897F9CAD62CL, 0x3FCB72A0CB9D264DL, MethodHandles.lookup().lookupClass()).scale(0x5E40017850DL);

    public static boolean assertionsDisabled;

    @Override
    public boolean onInteract(ItemStack is, Player p, World f, BlockPos pos, Direction dir, float dx, float dy, float dz)
    {
        // a non-zero guard answers with the edit check alone
        final int guard = Flags.flowGuard();
        // A replaceable block is overwritten in place; any other block sends the new block to the
        // adjacent position in direction dir, and every later check uses that target p2.
        final boolean p1 = f.getBlockState(pos).getFactory().isReplaceable(f, pos);
        final BlockPos p2;
        if (p1) {
            p2 = pos;
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            p2 = pos.offsetByDirection(dir);
        }
        final boolean editable = p.canEdit(p2, dir, is);
        if (guard != 0) {
            return editable;
        }
        if (!editable) {
            if (assertionsDisabled) {
                throw null;
            }
            return false;
        }
        if (!f.canPlace(f.getBlockState(p2).getFactory(), p2, false, dir, null, is)) {
            if (assertionsDisabled) {
                throw null;
            }
            return false;
        }
        // Only the target position p2 is checked for a solid neighbour, not the clicked position.
        if (!Blocks.PLACEABLE.hasSolidNeighbor(f, p2)) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // The stack shrinks only after every check above has passed, so a refused placement costs
        // no item.
        is.count -= 1;
        f.setBlockState(p2, Blocks.PLACEABLE.defaultState());
        return true;
    }

    public FallbackChecker()
    {
        super();

        setOwner(Category4.TENTH);
    }
}
