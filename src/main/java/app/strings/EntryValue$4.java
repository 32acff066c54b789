package app.strings;

import java.util.concurrent.Callable;

class EntryValue$4 implements Callable {
    final EntryValue owner;

    @Override
    public String call() {
        return TraceRecorder.formatCoords(EntryValue.getX(owner), EntryValue.getY(owner), EntryValue.getZ(owner));
    }

    EntryValue$4(EntryValue entry) {
        owner = entry;
    }
}
