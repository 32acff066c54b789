/*
 * Base for generation steps, each starting with Blocks.Config's default state as noise, which
 * subclasses use when implementing generate.
 */
package app.strings;

import java.util.Random;

public abstract class ChunkStep {
    protected BlockState noise;
    
    public BlockState getNoise() {
        return noise;
    }
    
    protected ChunkStep() {
        this.noise = Blocks.Config.getDefaultState();
    }
    
    public abstract void generate(Random random, int x1, int y1, int z1, boolean flag);
}
