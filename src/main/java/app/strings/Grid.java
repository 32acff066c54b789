/*
 * Builds a collection of ShakeParticle objects at random positions inside a width-by-height area,
 * each given a reference to this grid. Calling tick steps the particles in list order.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Grid {

    private static final long key = Bootstrap3.create(0xb6c99286681516daL ^ 0x2e9dae12906a8df0L, 0x1be886d29901fad9L ^ 0x73b693d6baaa48b6L, MethodHandles.lookup().lookupClass()).scale(0x512ef98747ac9a50L ^ 0x512ebd70996a8c49L);
    public int width;
    /**
     * Every element must be a ShakeParticle, because tick casts each one.
     */
    public ArrayList cells;
    public int cellCount;
    public int height;

    public void tick() {
        final long n = key ^ (0xbedf1135fa3a23eaL ^ 0xbedf20a70590b56aL);
        // a non-zero flag stops the loop after the first particle
        final int flag = Flags.tickGuard();
        // The flag is read once before iterating, so it cannot change partway through a tick.
        final Iterator iterator = this.cells.iterator();
        while (iterator.hasNext()) {
            ((ShakeParticle) iterator.next()).tick();
            if (flag != 0) {
                break;
            }
        }
    }

    public Grid(final int cellCount, final int width, final int height) {
        final long n = key ^ (0x64fe856a007b6557L ^ 0x64fe84a4adf84b17L);
        this.cells = new ArrayList();
        this.cellCount = cellCount;
        this.width = width;
        this.height = height;
        // Zero or negative cellCount leaves cells empty.
        for (int index = 0; index < cellCount; ++index) {
            final Random random = new Random();
            // With a positive cellCount, width and height must be positive or nextInt throws
            // IllegalArgumentException; width 10 gives x from 0 to 9.
            this.cells.add(new ShakeParticle(this, random.nextInt(width), random.nextInt(height)));
        }
    }
}
