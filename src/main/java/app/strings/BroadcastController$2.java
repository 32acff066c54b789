package app.strings;

import tv.twitch.broadcast.IStatCallbacks;
import tv.twitch.broadcast.StatType;

/**
 * The controller keeps no statistics: the reported ones are passed over.
 */
class BroadcastController$2 implements IStatCallbacks
{
    final BroadcastController owner;

    BroadcastController$2(final BroadcastController owner) {
        this.owner = owner;
    }

    @Override
    public void statCallback(final StatType type, final long value) {
    }
}
