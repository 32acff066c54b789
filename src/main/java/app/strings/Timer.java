/*
 * Measures elapsed milliseconds since a start mark, which the constructor and reset set to now.
 */
package app.strings;

public final class Timer implements ClientAccess {

    private long time;


    public long getStartTime() {
        return time;
    }

    public void reset() {
        this.setStartTime(currentTime());
    }

    public void setStartTime(long l) {
        time = l;
    }

    /**
     * Both values are milliseconds, from nanoTime divided by 1,000,000. For a timer started at
     * 1000 and checked at 1250, hasElapsed(200) is true.
     */
    public boolean hasElapsed(long l) {
        long startNanos = getStartTime();
        long currentNanos = currentTime();
        long elapsedNanos = currentNanos - startNanos;
        return (elapsedNanos >= l);
    }

    public Timer() {
        this.setStartTime(currentTime());
    }

    private long currentTime() {
        return System.nanoTime() / 1000000;
    }
}
