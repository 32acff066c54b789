package app.strings;

import java.util.concurrent.Callable;

class EntryValue$4 implements Callable {
    final EntryValue owner;

    @Override
    public String call() {
        return CrashReportCategory.formatCoords(owner.getSpawnX(), owner.getSpawnY(), owner.getSpawnZ());
    }

    EntryValue$4(EntryValue entry) {
        owner = entry;
    }
}
