package app.strings;

/** The command base under the name that some files use; {@link BaseCommand} holds its members. */
public abstract class CommandArguments extends BaseCommand {
}
