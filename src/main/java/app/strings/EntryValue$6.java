package app.strings;

import java.util.concurrent.Callable;

class EntryValue$6 implements Callable {
    final EntryValue owner;

    EntryValue$6(EntryValue entry) {
        owner = entry;
    }

    @Override
    public String call() {
        return String.valueOf(owner.getDimension());
    }
}
