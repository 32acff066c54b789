package app.strings;

public abstract class BaseHandler {
    protected static final GameClient logger = GameClient.getInstance();

    // The owner this handler belongs to.
    private final NamedAliases owner;

    public abstract void handle(String command, String[] args);

    public BaseHandler(NamedAliases owner) {
        this.owner = owner;
    }

    /**
     *
     * @return the owner of this handler
     */
    public final NamedAliases getOwner() {
        return owner;
    }
}
