/*
 * Holds a long value and a string label in volatile fields, so a write from one thread is seen by
 * reads on other threads.
 */
package app.strings;

public class Counter {
    /**
     * Starts at zero, and setValue never changes label.
     */
    public volatile long value = 0x20b4c83b4c6d66c1L ^ 0x20b4c83b4c6d66c1L;
    public volatile String label = "0";

    public Counter() {
    }

    public long getValue() {
        return this.value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
