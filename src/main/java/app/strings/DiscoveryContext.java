/*
 * Shares one log4j logger and one atomic counter across the package; ListenerThread uses the
 * counter's next value to number its thread names.
 */
package app.strings;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DiscoveryContext {

    private static final AtomicInteger threadCounter = new AtomicInteger();
    private static final Logger log = LogManager.getLogger();

    static AtomicInteger getThreadCounter() {
        return threadCounter;
    }

    static Logger getLog() {
        return log;
    }
}
