/*
 * A chunk step whose generate picks mossy cobblestone with chance 0.4 and plain cobblestone
 * otherwise, storing the created state in noise.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class FeatureGenerator2 extends ChunkStep
{
    private static final long key = Bootstrap3.forClass(0x5AAFD5D17FC137B5L ^ 0x7264CCF58F8215F4L, 0xEB630105178B49B6L ^ 0xE399B2691B15C1DEL, MethodHandles.lookup().lookupClass()).deriveKey(0xBA30CCC63F053EBAL ^ 0xBA302FB57ECF614BL);
    
    private static PayloadException unwrap(PayloadException ro) {
        return ro;
    }

    @Override
    public void generate(Random rand, int chunkX, int chunkZ, int x, boolean hasWaterAround)
    {
        final long key = FeatureGenerator2.key ^ 0xBF0A92AE0D26F578L ^ 0xBF0A9F166D9609D7L;
        try {
            // nextFloat gives a value in [0, 1), so 0.25 picks mossy cobblestone and 0.4 or more
            // picks plain.
            if (rand.nextFloat() < 0.4f)
                noise = Blocks.mossyCobblestone.create();
            else
                noise = Blocks.cobblestone.create();
        } catch (PayloadException ro) {
            // unwrap returns the same exception, so it is rethrown unchanged.
            throw unwrap(ro);
        }
    }
}
