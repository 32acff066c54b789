package app.strings;

/** A name or selector in a command's arguments matched nothing. */
public class CommandArgumentException extends CommandException {
    public CommandArgumentException(String message, Object[] args) {
        super(message, args);
    }
}
