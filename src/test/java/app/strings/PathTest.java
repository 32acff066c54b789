package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// PathNode cannot start here (its hidden string table), so the path holds empty slots: only the
// bookkeeping that PathNavigatorBase and NavigatorHolder read is exercised.
public class PathTest {

    // PathNavigatorBase treats hasMore() as "no path left": it turns true once the follower has
    // stepped past the last point, and a path cut shorter (NavigatorHolder) finishes sooner.
    @Test
    public void pathFinishesAfterItsLastPoint() {
        Path path = new Path(new PathNode[3]);
        assertEquals(3, path.getCount());
        for (int step = 0; step < 3; step++) {
            assertFalse("finished at point " + step, path.hasMore());
            path.incrementVersion();
        }
        assertTrue(path.hasMore());
        assertEquals(3, path.getVersion());

        path.setVersion(1);
        assertFalse(path.hasMore());
        path.setCount(1);
        assertTrue(path.hasMore());
        assertNull(new Path(new PathNode[0]).top());
    }
}
