/*
 * Abstract base that ties each handler to its owning Feature; subclasses implement process to act
 * on a Task.
 */
package app.strings;

public abstract class Handler {
    private final Feature owner;

    public Feature getOwner() {
        return this.owner;
    }

    public Handler(Feature owner) {
        this.owner = owner;
    }

    public abstract void process(Task task);
}
