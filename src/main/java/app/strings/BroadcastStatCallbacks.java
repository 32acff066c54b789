/*
 * Implements the stat callback as a no-op, so every reported statistic is discarded.
 */
package app.strings;

import tv.twitch.broadcast.IStatCallbacks;
import tv.twitch.broadcast.StatType;

class BroadcastStatCallbacks implements IStatCallbacks
{
    @Override
    public void statCallback(StatType type, long value)
    {
    }
}
