/*
 * NodeEvaluator subclass built with a fixed 3.0F and a fixed set of blocks, whichever material it
 * is given. getSpeed returns the full efficiency for blocks of three particular materials and
 * leaves every other block to the inherited speed calculation.
 */
package app.strings;

import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Set;

public class SpeedFactorBlock
extends NodeEvaluator
{
    private static final long KEY = Bootstrap3.create(0xfa067f6ff2ca18ccL, 0x0b3fe7e021ac990fL, MethodHandles.lookup().lookupClass()).scale(0x57ccac67dc68L);
    /**
     * Nine blocks go into a HashSet, so any duplicate entries collapse into one and iteration
     * order is not kept.
     */
    private static final Set specialBlocks = Sets.newHashSet(new Block[]{Blocks.specialBlock1, Blocks.specialBlock2, Blocks.specialBlock3, Blocks.specialBlock4, Blocks.specialBlock5, Blocks.specialBlock6, Blocks.specialBlock7, Blocks.specialBlock8, Blocks.specialBlock9});
    public static boolean assertionsDisabled;

    protected SpeedFactorBlock(ToolMaterial material) {
        // The fixed 3.0F and the specialBlocks set go to the NodeEvaluator constructor unchanged for
        // every material.
        super(3.0F, material, specialBlocks);
    }

    /**
     * Returns its argument unchanged, so the catch in getSpeed rethrows the caught exception as
     * is.
     */
    private static PayloadException unwrapException(PayloadException exception) {
        return exception;
    }

    /**
     * Materials are compared by reference, and getMaterial is called again for each check, up to
     * three times per call.
     */
    @Override
    public float getSpeed(ItemStack stack, Block block) {
        try {
            // The default material always gets the full efficiency.
            if (block.getMaterial() == Material.defaultModifier) {
                return this.efficiency;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // keyedModifier and lazyModifier receive the same full efficiency as the default
            // material.
            if (block.getMaterial() == Material.keyedModifier) {
                return this.efficiency;
            }
            if (block.getMaterial() == Material.lazyModifier) {
                return this.efficiency;
            }
            // Any other material gets the inherited speed.
            float speed = super.getSpeed(stack, block);
            if (assertionsDisabled) {
                throw null;
            }
            return speed;
        }
        catch (PayloadException payloadException) {
            throw SpeedFactorBlock.unwrapException(payloadException);
        }
    }
}
