/*
 * Wraps one OpenGL capability with a cached enabled flag, so that repeated requests for the same
 * state are skipped. enable and disable both go through setEnabled, which reads
 * Flags.currentFlags() on every call.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import org.lwjgl.opengl.GL11;

class CapabilityToggle {

    /**
     * The cache starts false, so with zero flags a first disable() returns without any GL call.
     */
    private boolean enabled = (1662723213 ^ 1662723213) != 0;
    private final int glCap;
    private static final long KEY = Bootstrap3.create(0x5b58dba196cdebdfL ^ 0x9b4aabe171dd7415L,
            0xe518bd8b1341e4e4L ^ 0xf8b9cb8d82bf5567L, MethodHandles.lookup().lookupClass())
            .resolve(0x6f20cadcd8897401L ^ 0x6f202999e0952538L);

    public CapabilityToggle(int cap) {
        this.glCap = cap;
    }

    public void setEnabled(boolean value) {
        long key = KEY ^ (0x910bf44b033ba8b4L ^ 0x910ba4382455cb3cL);
        int flags = Flags.currentFlags();
        int capability = value ? 1 : 0;
        // With a non-zero flag the cached state is bypassed and the 0/1 value itself is disabled
        if (flags == 0) {
            // The early return relies on the cache matching GL, so toggling this capability by
            // another route would leave it stale.
            if (value == enabled) {
                return;
            }
            enabled = value;
            if (value) {
                GL11.glEnable(glCap);
                return;
            }
            // Reused so that the shared glDisable call below receives the real capability when
            // turning off.
            capability = glCap;
        }
        GL11.glDisable(capability);
    }

    public void disable() {
        setEnabled((1905437687 ^ 1905437687) != 0);
    }

    public void enable() {
        setEnabled((1341678695 ^ 1341678694) != 0);
    }

}
