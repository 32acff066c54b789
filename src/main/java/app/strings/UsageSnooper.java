package app.strings;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the usage reporting service: the program would gather facts about its run and send
 * them to its maker. No such service is rebuilt here, so nothing is gathered or sent, and the
 * snooper settings screen (MenuScreen2) lists no entries.
 */
public class UsageSnooper {
    public Map<String, String> getEntries() {
        return Collections.emptyMap();
    }
}
