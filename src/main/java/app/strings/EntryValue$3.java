package app.strings;

import java.util.concurrent.Callable;

class EntryValue$3 implements Callable {
    final EntryValue owner;

    @Override
    public String call() {
        return owner.getGeneratorOptions();
    }

    EntryValue$3(EntryValue entry) {
        owner = entry;
    }
}
