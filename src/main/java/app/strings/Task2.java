/*
 * Declares a comparable command with a name, a test against an argument at an index, collection of
 * entries for a sender, arguments and BlockPos, a description and an acceptance check per sender,
 * and execution that may throw CommandException.
 */
package app.strings;

import java.util.List;

public interface Task2 extends Comparable{
    String getName();

    boolean matches(String[] args, int index);

    List collect(CommandSender commandSender, String[] args, BlockPos blockPos);

    List getEntries();

    String describe(CommandSender commandSender);

    boolean accepts(CommandSender commandSender);

    void execute(CommandSender commandSender, String[] args) throws CommandException;
}
