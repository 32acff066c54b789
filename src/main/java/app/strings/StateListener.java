/*
 * Handles a selection change: when selected is true it refreshes the owner's panel, and in both
 * cases it then clears the owner's screen by passing null. If Flags.guard() returns nonzero, it
 * returns before touching the owner at all.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class StateListener implements SelectionListener {

    public static boolean assertionsDisabled;

    final GameClient owner;
    
    @Override
    public void setSelected(final boolean selected, final int i)
    {
        final long key = seed ^ (0xdbc555a3d3baa608L ^ 0xdbc55b4b38699a93L);
        // guard is read once per call; a nonzero value skips both the refresh and the screen
        // change.
        final int guard = Flags.guard();

        try
        {
            if(guard != 0) {
                return;
            }

            if(selected)
            {
                if(assertionsDisabled)
                    throw null;
                final Panel panel = owner.getPanel();
                panel.refresh();
                if(assertionsDisabled)
                    throw null;
            }
        }
        catch(final PayloadException ex)
        {
            throw unwrap(ex);
        }
        // Reached for both true and false, after any refresh, so the panel is refreshed before the
        // screen is cleared.
        owner.setScreen(null);
    }
    
    private final static long seed = Bootstrap3.create(0xa1e4d9185ab3f7ccL ^ 0x3812830eec0c640bL,
            0xea8a1d9aac433f0fL ^ 0xba7335f985ad6101L, MethodHandles.lookup().lookupClass())
            .scale(0x27dc3ff2588a93e0L ^ 0x27dc8069bdb81abcL);

    /**
     * Returns its argument unchanged, so the original exception is rethrown.
     */
    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }
    
    StateListener(final GameClient owner)
    {
        this.owner = owner;
    }
}
