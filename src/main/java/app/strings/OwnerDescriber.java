/*
 * Returns, when called, the name of the stored World's chunk provider, read at call time.
 */
package app.strings;

import java.util.concurrent.Callable;

class OwnerDescriber implements Callable {
    final World owner;

    OwnerDescriber(World owner) {
        this.owner = owner;
    }

    @Override
    public String call() {
        return owner.chunkProvider.getName();
    }
}
