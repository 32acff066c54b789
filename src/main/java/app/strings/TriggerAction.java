/*
 * Block that handles activation by opening a GUI from a TriggerSource for the clicked world and
 * position, unless the world's isRemote flag is set.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TriggerAction extends Block {
    // Class key, derived once when the class loads.
    private static final long keySeed = Bootstrap3.create(0xd3d8186b8b48a0e7L ^ 0x129b6011d498aa76L, 0xf3793a83514b988cL ^ 0x4c3694b93302c7a1L, MethodHandles.lookup().lookupClass()).scale(0xfdcd4f329a8672cfL ^ 0xfdcd045d346a4eedL);
    public static boolean assertionsDisabled;

    /**
     * Every instance uses the default material modifier and the SECOND category.
     */
    protected TriggerAction() {
        super(Material.defaultModifier);
        setCategory(Category4.SECOND);
    }

    private static PayloadException passThrough(PayloadException payload) {
        return payload;
    }

    @Override
    public boolean onBlockActivated(final World level, final BlockPos blockPos, final Table iBlockData, final Player entityHuman, final Direction enumDirection, final float hitX, final float hitY, final float hitZ) {
        final boolean powered = level.isRemote;
        if (powered) {
            if (TriggerAction.assertionsDisabled) {
                throw passThrough(null);
            }
            return true;
        }
        // A fresh TriggerSource per activation binds the GUI to this world and position.
        entityHuman.displayGui(new TriggerSource(level, blockPos));
        return true;
    }
}
