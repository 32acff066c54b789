package app.strings;

/**
 * An entry of DefaultModuleList, a list of the client's default commands and modules that nothing
 * reads. Nothing but its constructor is called, so it has no behaviour of its own.
 */
public class CommandWorker {
}
