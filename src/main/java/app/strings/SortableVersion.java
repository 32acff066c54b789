/*
 * Orders versions by the sequence value of their VersionKey and breaks ties by name. It forwards
 * each getter to that key, often under another name: getLabel reads getName, getName reads
 * getLabel, getTime reads getSize and isReady reads isHidden.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SortableVersion implements Comparable {
    private VersionKey data;
    private static boolean assertionsOff;
    private static final long sortKey = Bootstrap3.create(0x562b5523b99a2906L ^ 0x9592c0b0f78aa6c5L, 0x67300059637bd4fL ^ 0x2847cfbeeef96a69L, MethodHandles.lookup().lookupClass())
            .scale(0x6edfaeff543ce15eL ^ 0x6edfda955e6f6cffL);

    @Override
    public int compareTo(Object other) {
        // The cast throws ClassCastException for any other type, and a null argument fails when
        // compareWith calls other.getTicks.
        return compareWith((SortableVersion) other);
    }

    public int compareWith(SortableVersion other) {
        long key = sortKey ^ (0xe13eec09fc8313e2L ^ 0xe13ebf0a95cba868L);
        long mine = data.getSequence();
        // getTicks returns the other's getSequence, so both sides compare the same field.
        long theirs = other.getTicks();
        int cmp = mine < theirs ? -1 : (mine == theirs ? 0 : 1);

        if (cmp < 0) {
            return (int) ((long) -1230409668 ^ -1230409667);
        }

        // Repeats the first reads. Given stable values, this branch is reached only when the first
        // comparison was not negative, so cmp > 0 means strictly greater.
        mine = data.getSequence();
        theirs = other.getTicks();
        cmp = mine < theirs ? -1 : (mine == theirs ? 0 : 1);

        if (cmp > 0) {
            return (int) ((long) 474347610 ^ -474347611);
        }

        // Sequence values are equal here. getLabel returns the other's getName, so both sides
        // compare names with String.compareTo.
        return data.getName().compareTo(other.getLabel());
    }

    public SortableVersion(VersionKey data) {
        this.data = data;
    }

    public long getTicks() {
        return data.getSequence();
    }

    public int getPriority() {
        return data.getType().getId();
    }

    public String getLabel() {
        return data.getName();
    }

    public String getName() {
        return data.getLabel();
    }

    public long getTime() {
        return data.getSize();
    }

    public int compareToData(VersionKey other) {
        return data.compareVersion(other);
    }

    public boolean isValid() {
        return data.isEnabled();
    }

    public boolean isLoaded() {
        return data.isLoaded();
    }

    public boolean isReady() {
        return data.isHidden();
    }
}
