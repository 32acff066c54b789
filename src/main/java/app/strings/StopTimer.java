/*
 * Sums nanoseconds over start/stop pairs into totalNanos, gated on PerfGraph.enabled and on Flags
 * modes; PerfGraph copies the total each sample, then clears it through resetTimer.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class StopTimer
{
    public long totalNanos;
    /**
     * Zero means not running.
     */
    public long startNanos;
    private static final long key = Bootstrap3.create(0x2e4f71d95a8d8e62L ^ 0xe12dcf3bfa6ae944L, 0xd23d1ec342b554ccL ^ 0xe9063bf445e5cfa8L, MethodHandles.lookup().lookupClass()).scale(0x9e997ddfb48a4589L ^ 0x9e9987263de1c9b8L);

    public StopTimer()
    {
        startNanos = 0L;
        totalNanos = 0L;
    }

    private void clear()
    {
        totalNanos = 0L;
        startNanos = 0L;
    }

    /**
     * In mode 0 it starts only while the graph is enabled and the timer is not running; in any
     * other mode it starts only while the graph is disabled.
     */
    public void start()
    {
        long key = StopTimer.key ^ (0x31d7ed016ca8a0abL ^ 0x31d7d0b717c6bfc3L);
        int mode = Flags.secondary();
        if(mode == 0) {
            if(!PerfGraph.enabled || startNanos != 0L)
                return;
        } else if(PerfGraph.enabled) {
            return;
        }
        startNanos = System.nanoTime();
    }

    public void begin()
    {
        this.start();
    }

    public void end()
    {
        this.stop();
    }

    /**
     * Adds the elapsed time only while the graph is enabled; outside mode 0 it also requires a
     * started timer.
     */
    public void stop()
    {
        long key = StopTimer.key ^ (0x7b5e2daa5b0e662eL ^ 0x7b5e704e1ffdc616L);
        int mode = Flags.primary();
        if(!PerfGraph.enabled)
            return;
        if(mode != 0 && startNanos == 0L)
            return;
        totalNanos += System.nanoTime() - startNanos;
        startNanos = 0L;
    }

    static void resetTimer(StopTimer timer)
    {
        timer.clear();
    }
}
