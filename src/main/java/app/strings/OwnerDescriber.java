package app.strings;

import java.util.concurrent.Callable;

class OwnerDescriber implements Callable {
    final Flags owner;

    OwnerDescriber(Flags owner) {
        this.owner = owner;
    }

    @Override
    public String call() {
        return owner.registry.describe();
    }
}
