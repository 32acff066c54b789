package app.strings;

/** A command was called with arguments that don't fit its usage. */
public class CommandFailure extends CommandException {
    public CommandFailure(String message, Object[] args) {
        super(message, args);
    }
}
