/*
 * Decorates the area around the factory's origin. After applySettings, a disk feature is placed at
 * a random top-solid spot on one call in five, and a boss is spawned when the factory sits at X
 * and Z zero.
 */
package app.strings;

public class MobSpawner extends WorldDecorator {
    protected AbstractTickRule spawnRule;

    public MobSpawner() {
        spawnRule = new DiskFeature4(Blocks.decorationBlock);
    }

    @Override
    protected void runPasses(Biome biome) {
        applySettings();
        // nextInt(5) == 0 gives a one-in-five chance on each call.
        if (this.random.nextInt(5) == 0) {
            // x and z each fall in 8 to 23.
            int x = random.nextInt(16) + 8;
            int z = random.nextInt(16) + 8;
            spawnRule.generate(this.context, this.random, this.context.getTopSolid(
                    this.factory.locate(x, 0, z)));
        }

        if (this.factory.getX() == 0 && this.factory.getZ() == 0) {
            SegmentedFlyingBoss boss = new SegmentedFlyingBoss(context);
            // Placed at height 128 with a random yaw from 0 up to 360.
            boss.placeAt(0, 128, 0, random.nextFloat() * 360, 0);
            this.context.spawnEntity(boss);
        }

    }
}
