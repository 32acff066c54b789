/*
 * Tests for block positions, faces, boxes and point distance. They cover flooring doubles into a
 * block, neighbour offsets along face vectors, packing positions into a long, face opposites, axes
 * and indices, the quarter turn about y and the yaw mapping, and strict box overlap.
 */
package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryTest {

    // An entity's position floors into its block, and each face's neighbour is one step along
    // that face's vector; stepping back through the opposite face returns to the start.
    @Test
    public void neighboursFollowTheFaceVectors() {
        // Doubles are floored, not truncated: -0.5 becomes -1, 64.99 becomes 64 and -17.0 stays
        // -17.
        BlockPos pos = new BlockPos(-0.5, 64.99, -17.0);
        assertEquals(new BlockPos(-1, 64, -17), pos);
        for (Direction face : Direction.values()) {
            Vector3i step = face.getDirectionVec();
            // offset(face, 3) adds three times the face vector; for UP that gives (-1, 67, -17).
            assertEquals(new BlockPos(-1 + 3 * step.getX(), 64 + 3 * step.getY(), -17 + 3 * step.getZ()), pos.offset(face, 3));
            assertEquals(pos, pos.offset(face).offset(face.getOpposite()));
        }
        assertEquals(pos.offset(Direction.UP), pos.up());
        assertEquals(pos.offset(Direction.DOWN), pos.down());
        assertEquals(pos.offset(Direction.NORTH), pos.north());
        assertEquals(pos.offset(Direction.SOUTH), pos.south());
        assertEquals(pos.offset(Direction.WEST), pos.west());
        assertEquals(pos.offset(Direction.EAST), pos.east());
        // add sums each coordinate: (-1 + 2, 64 + 2, -17 − 3) = (1, 66, -20).
        assertEquals(new BlockPos(1, 66, -20), pos.add(2, 2, -3));
    }

    // Positions pack into one long and back, negatives and the world's edges included, and
    // neighbours pack to different longs.
    @Test
    public void packingToLongRoundTrips() {
        // The samples include x and z near ±30000000 and y values of 255, 2047 and -2048, so the
        // packed long must hold all of these ranges.
        BlockPos[] samples = {new BlockPos(0, 0, 0), new BlockPos(-1, -1, -1), new BlockPos(30000000, 255, -30000000),
                new BlockPos(-30000000, 2047, 29999999), new BlockPos(12345, -2048, -678)};
        for (BlockPos pos : samples) {
            assertEquals(pos, BlockPos.fromLong(pos.toLong()));
            for (Direction face : Direction.values()) {
                // Every neighbour of a sample must pack to a different long than the sample
                // itself.
                assertNotEquals(pos.toLong(), pos.offset(face).toLong());
            }
        }
    }

    @Test
    public void facesHaveOppositesAxesAndIndices() {
        for (Direction face : Direction.values()) {
            Direction back = face.getOpposite();
            // Taking the opposite twice returns the same constant, and a face and its opposite
            // share one axis.
            assertSame(face, back.getOpposite());
            assertSame(face.getAxis(), back.getAxis());
            Vector3i v = face.getDirectionVec();
            assertEquals(-v.getX(), back.getDirectionVec().getX());
            assertEquals(-v.getY(), back.getDirectionVec().getY());
            assertEquals(-v.getZ(), back.getDirectionVec().getZ());
            // Picks the vector component along the face's own axis; it must equal the axis
            // direction's offset, so DOWN gives a y of -1.
            int along = face.getAxis() == Direction.Axis.X ? v.getX() : face.getAxis() == Direction.Axis.Y ? v.getY() : v.getZ();
            assertEquals(face.getAxisDirection().getOffset(), along);
            // Index and name lookups must invert getIndex and getName; the horizontal index is
            // checked only for faces on a horizontal axis.
            assertSame(face, Direction.byIndex(face.getIndex()));
            assertSame(face, Direction.byName(face.getName()));
            if (face.getAxis().isHorizontal()) {
                assertSame(face, Direction.byHorizontalIndex(face.getHorizontalIndex()));
            }
        }
    }

    // Clockwise seen from above turns (x, z) into (-z, x); yaw 0 looks south and 90 west.
    @Test
    public void horizontalRotationTurnsAQuarter() {
        for (Direction face : Direction.Plane.HORIZONTAL) {
            // rotateY maps (x, z) to (−z, x); for example, a vector of (0,0,1) turns into
            // (-1,0,0).
            Direction turned = face.rotateY();
            assertEquals(-face.getDirectionVec().getZ(), turned.getDirectionVec().getX());
            assertEquals(face.getDirectionVec().getX(), turned.getDirectionVec().getZ());
            assertSame(face, turned.rotateYCCW());
            assertSame(turned, face.rotateAround(Direction.Axis.Y));
        }
        // Angles go to the nearest quarter: -170 is closest to -180, which gives NORTH, and -80 is
        // closest to -90, which gives EAST.
        assertSame(Direction.SOUTH, Direction.fromAngle(0.0));
        assertSame(Direction.WEST, Direction.fromAngle(90.0));
        assertSame(Direction.NORTH, Direction.fromAngle(-170.0));
        assertSame(Direction.EAST, Direction.fromAngle(-80.0));
    }

    // World.getCollisions keeps the block boxes that meet an entity's box: touching is not meeting.
    @Test
    public void boxesMeetOnlyWhenTheyOverlap() {
        // Built from the corners (2,5,2) and (3,6,3); the asserts below check that minX is 2 and
        // maxY is 6.
        BoundingBox block = new BoundingBox(new BlockPos(2, 5, 2), new BlockPos(3, 6, 3));
        BoundingBox entity = new BoundingBox(2.2, 6.0, 2.2, 2.8, 7.8, 2.8);
        // The entity's minY of 6.0 equals the block's maxY of 6.0; touching is not overlapping.
        assertFalse(block.intersects(entity));
        // Lowering the entity by 0.01 is enough to make the boxes overlap.
        assertTrue(block.intersects(entity.offset(0.0, -0.01, 0.0)));
        // After the shift, the entity's x range is 3.0 to 3.6, which only touches the block's maxX
        // of 3, so there is no overlap.
        assertFalse(block.intersects(entity.offset(0.8, -0.5, 0.0)));
        // After the chained offset, expand and offset, the entity's x range must still reach below
        // 3 while its y range is 5.5 to 7.3, so the boxes meet.
        assertTrue(block.intersects(entity.offset(0.0, -0.5, 0.0).expand(0.5, 0.0, 0.0).offset(0.75, 0.0, 0.0)));
        assertEquals(2.0, block.minX, 0.0);
        assertEquals(6.0, block.maxY, 0.0);
    }

    @Test
    public void pointDistanceIsNotSquared() {
        // The points differ only in y, by 3, so the distance is √9 = 3; a squared distance would
        // give 9.
        assertEquals(3.0, new Point3(1.0, 2.0, 3.0).distance(new Point3(1.0, 5.0, 3.0)), 1.0E-9);
    }
}
