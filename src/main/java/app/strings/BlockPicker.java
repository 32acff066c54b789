package app.strings;

import java.util.Random;

/**
 * Picks the stones of the stronghold's walls: stone brick, now and then cracked or mossy, and a
 * few that hide a silverfish; the space inside the walls stays air.
 */
class BlockPicker extends ChunkStep {
    @Override
    public void generate(Random random, int x, int y, int z, boolean wall) {
        if (!wall) {
            this.noise = Blocks.AIR.getDefaultState();
            return;
        }
        float roll = random.nextFloat();
        if (roll < 0.2F) {
            this.noise = (BlockState) Blocks.STONEBRICK.getStateFromMeta(ColoredBlock2.metaThird);
        } else if (roll < 0.5F) {
            this.noise = (BlockState) Blocks.STONEBRICK.getStateFromMeta(ColoredBlock2.metaSecond);
        } else if (roll < 0.55F) {
            this.noise = (BlockState) Blocks.MONSTER_EGG.getStateFromMeta(BlockMode.CHARGING.getMetadata());
        } else {
            this.noise = Blocks.STONEBRICK.getDefaultState();
        }
    }
}
