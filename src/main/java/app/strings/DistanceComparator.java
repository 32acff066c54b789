/*
 * Orders entities by squared distance to a fixed origin entity, nearest first, so a sorted list
 * starts with the closest candidate.
 */
package app.strings;

import java.util.Comparator;

public class DistanceComparator implements Comparator {
    private final Entity2 origin;

    public DistanceComparator(Entity2 origin) {
        this.origin = origin;
    }

    public int compare(Entity2 left, Entity2 right) {
        double leftDistance = this.origin.getDistanceSqToEntity(left);
        double rightDistance = this.origin.getDistanceSqToEntity(right);
        return leftDistance < rightDistance ? -1 : (leftDistance > rightDistance ? 1 : 0);
    }

    /**
     * The raw Comparator entry point casts both arguments, so a list holding anything but Entity2
     * fails with a ClassCastException.
     */
    @Override
    public int compare(Object a, Object b) {
        return this.compare((Entity2) a, (Entity2) b);
    }
}
