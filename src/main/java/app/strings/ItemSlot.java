/*
 * Holds a slot's index, owning position, stack size and mode. The size setter does nothing while
 * Flags.state() is nonzero, and otherwise stores the given size or a fixed value when it is larger
 * than a fixed bound.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ItemSlot
{
    private final BlockPos position;
    private final int slotIndex;
    private int stackSize;
    private int mode;
    private static final long seed = Bootstrap3.create(0x8cf5ffc5a79f4826L ^ 0x11dc62ad7a9b876fL,
                     0x4314b351a418c076L ^ 0x99ad0693d8d8cbf7L, MethodHandles.lookup().lookupClass()).scale(0xe9039abc883650f3L ^ 0xe903500a74ad2ffeL);
    private static boolean assertionsDisabled;

    private static PayloadException unwrap(final PayloadException ca)
    {
        return ca;
    }

    // Does nothing while the runtime state is nonzero; larger values are clamped
    public void setStackSize(int stackSize)
    {
        final long nonce = ItemSlot.seed ^ (0x413828a5ef67770bL ^ 0x41381360ff209d97L);
        final int state = Flags.state();

        clamp:
            {
                try
                {
                    // Any nonzero state leaves the stored size unchanged.
                    if (state != 0)
                    {
                        return;
                    }

                    // Values up to the bound, including zero and negatives, are stored as given;
                    // anything larger is replaced below.
                    if (stackSize <= (-2050589826 ^ -2050589836))
                    {
                        break clamp;
                    }
                }
                catch (final PayloadException ex)
                {
                    throw unwrap(ex);
                }

                if (ItemSlot.assertionsDisabled)
                {
                    throw null;
                }

                stackSize = (1160827857 ^ 1160827867);
            }

        this.stackSize = stackSize;
    }

    public void setMode(final int mode)
    {
        this.mode = mode;
    }

    /**
     * Returns the position passed to the constructor.
     */
    public BlockPos getOwner()
    {
        return this.position;
    }

    public int getStackSize()
    {
        return this.stackSize;
    }

    public int getMode()
    {
        return this.mode;
    }

    /**
     * stackSize and mode start at zero until their setters are called.
     */
    public ItemSlot(final int slotIndex, final BlockPos position)
    {
        super();
        this.slotIndex = slotIndex;
        this.position = position;
    }
}
