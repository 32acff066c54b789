/*
 * A named thread that sleeps in fixed intervals for as long as the owner's running flag stays
 * true, then ends. The guard read at the start of run decides what happens after an interrupt:
 * with guard zero the outer loop starts waiting again, and with any other value the thread ends.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class WatcherThread extends Thread {

    private static boolean assertionsOff;

    final GameClient owner;

    private static final long seed = Bootstrap3.create(0x3f31915cb27308b0L ^ 0x509151e975ee1ff5L,
            0xe14a8b3fa0dde53L ^ 0xc28fbb524630b3d3L, MethodHandles.lookup().lookupClass())
            .scale(0xf4f6d6ecc5f8b8d2L ^ 0xf4f6f3dcb533f00cL);

    @Override
    public void run()
    {
        final long key = seed ^ (0x34bb26a0b3d84d48L ^ 0x34bb50e45d1cb028L);
        // Read once, before the loop, so changes to the guard while the thread waits do not affect
        // it.
        final int guard = Flags.guard();

        /* Sleeps while the client is running; an interrupt ends the wait unless the guard is clear. */
        outer:
        do
        {
            try
            {
                // running is read again after every sleep, so the thread ends within one sleep
                // interval of the flag turning false.
                while(owner.running)
                {
                    try
                    {
                        Thread.sleep(0xe0c68b80aca5a263L ^ 0xe0c68b80d35a5d9cL);
                    }
                    catch(final InterruptedException e)
                    {
                        // continue on a labeled do-while jumps to its condition, so an interrupt
                        // is followed by the guard == 0 check, not straight back to the top of the
                        // loop.
                        continue outer;
                    }
                    if(assertionsOff)
                        throw null;
                }
                // Reached once running is false, ending the thread no matter what guard holds.
                return;
            }
            catch(final PayloadException ex)
            {
                throw unwrap(ex);
            }
        }
        while(guard == 0);
    }

    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }

    WatcherThread(final GameClient owner, final String owner_label)
    {
        // The label becomes this thread's name.
        super(owner_label);
        this.owner = owner;
    }
}
