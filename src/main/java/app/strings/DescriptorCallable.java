/*
 * Returns the owner context's server brand string, looked up through ResourceHolder afresh on
 * every call.
 */
package app.strings;

import java.util.concurrent.Callable;

class DescriptorCallable implements Callable {
    final ResourceHolder owner;

    DescriptorCallable(ResourceHolder owner) {
        this.owner = owner;
    }

    @Override
    public String call() {
        return ResourceHolder.getContext(owner).getServerBrand();
    }
}
