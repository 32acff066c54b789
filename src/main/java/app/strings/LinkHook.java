/*
 * Declares one callback taking a sender, a Task2, an int, a message and arguments.
 */
package app.strings;

public interface LinkHook {
   void link(CommandSender sender, Task2 command, int flags, String message, Object[] args);
}
